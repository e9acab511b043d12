-- The sample library of the data service's database, the same as the central-server stand-in's
-- (stubs/src/main/resources/centralserver/data.txt).
-- Apply after the schema:  psql -h 127.0.0.1 -U postgres -d taltalix -f src/main/resources/sql/dataservice-data.sql
SET client_min_messages = warning;

-- diac: the keyword-search normalization map (accented letters searched as plain ones)
INSERT INTO diacritic_category (id, name, is_unicode_style, is_general_rule_enabled, is_staff_enabled)
VALUES (1, 'lucene.norm.unicode', TRUE, TRUE, TRUE);
INSERT INTO diacritic_mapping (diacritic_category_id, diac, description, mapped_string, is_preferred, width, display_order) VALUES
  (1, 'é', 'e acute', 'e', TRUE, 1, 1),
  (1, 'è', 'e grave', 'e', TRUE, 1, 2),
  (1, 'ü', 'u umlaut', 'u', TRUE, 1, 3),
  (1, 'ñ', 'n tilde', 'n', TRUE, 1, 4);
SELECT setval('diacritic_category_id_seq', 1);
