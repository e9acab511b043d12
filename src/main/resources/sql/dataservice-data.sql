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

-- translation: the languages (English the staff language, as the stand-in's logins use)
INSERT INTO iii_language (id, code, description, is_staff_enabled, is_public_enabled, display_order) VALUES
  (1, 'eng', 'English', TRUE, TRUE, 1),
  (2, 'fre', 'French', FALSE, TRUE, 2),
  (3, 'spa', 'Spanish', FALSE, TRUE, 3);
SELECT setval('iii_language_id_seq', 3);

-- codedproperty: material types (the stand-in's fixed field 30), languages (24), bib levels
INSERT INTO material_property_category (id, display_order, is_default) VALUES (1, 1, TRUE);
INSERT INTO material_property_category_name VALUES (1, 1, 'Print and media');
SELECT setval('material_property_category_id_seq', 1);
INSERT INTO material_property (id, code, display_order, material_property_category_id) VALUES
  (1, 'a', 0, 1), (2, 'g', 1, 1), (3, 'j', 2, 1), (4, 'm', 3, NULL);
INSERT INTO material_property_name (material_property_id, iii_language_id, display_name, facet_text) VALUES
  (1, 1, 'Book', 'Books'), (2, 1, 'DVD', 'DVDs'), (3, 1, 'Music CD', 'Music CDs'), (4, 1, 'Computer File', 'Computer Files');
SELECT setval('material_property_id_seq', 4);
INSERT INTO language_property (id, code, display_order) VALUES (1, 'eng', 0), (2, 'fre', 1), (3, 'spa', 2);
INSERT INTO language_property_name VALUES (1, 1, 'English'), (2, 1, 'French'), (3, 1, 'Spanish');
SELECT setval('language_property_id_seq', 3);
INSERT INTO bib_level_property (id, code, display_order) VALUES (1, 'm', 0), (2, 's', 1);
INSERT INTO bib_level_property_name VALUES (1, 1, 'Monograph'), (2, 1, 'Serial');
SELECT setval('bib_level_property_id_seq', 2);

-- ermservice: one database package of the resource record e1000001 with two journals and their
-- usage in January and February 2024
INSERT INTO erm.package (id, resource_record_number, name, resource_period, access_provider_name, platform, publisher) VALUES
  (1, 'e1000001', 'Science Journals Online', '01-01-2024 - 12-31-2024', 'Science Press', 'SciPlatform', 'Science Press');
SELECT setval('erm.package_id_seq', 1);
INSERT INTO erm.title (id, title, publisher, platform, issn1) VALUES
  (1, 'Journal of Plant Studies', 'Science Press', 'SciPlatform', '1234-5678'),
  (2, 'Marine Biology Letters', 'Science Press', 'SciPlatform', '2345-6789');
SELECT setval('erm.title_id_seq', 2);
INSERT INTO erm.package_title (id, package_id, title_id) VALUES (1, 1, 1), (2, 1, 2);
SELECT setval('erm.package_title_id_seq', 2);
INSERT INTO erm.package_title_usage (package_title_id, usage_month_gmt, usage_count, cost) VALUES
  (1, '2024-01-01', 12, 0), (1, '2024-02-01', 7, 0), (2, '2024-01-01', 3, 0);
INSERT INTO erm.package_usage (package_id, usage_month_gmt, usage_type, usage_count, cost) VALUES
  (1, '2024-01-01', 'searches', 40, 0), (1, '2024-02-01', 'searches', 25, 0),
  (1, '2024-01-01', 'sessions', 18, 0), (1, '2024-02-01', 'sessions', 11, 0);
INSERT INTO erm.title_usage (title_id, usage_month_gmt, usage_type, usage_count, cost) VALUES
  (1, '2024-01-01', 'ft_total', 12, 0), (1, '2024-02-01', 'ft_total', 7, 0), (2, '2024-01-01', 'ft_total', 3, 0);

-- branch: the stand-in's library: branches 1 (Main Library) and 2 (West Branch), locations main
-- and west, location groups 0 (all locations), 1 (main) and 2 (west), statistic group 1
INSERT INTO branch (id, code_num, address, email_source, email_reply_to) VALUES
  (1, 1, '1 Library Square', 'main@library.example', 'main@library.example'),
  (2, 2, '200 West Street', 'west@library.example', 'west@library.example');
INSERT INTO branch_name VALUES (1, 1, 'Main Library'), (2, 1, 'West Branch');
SELECT setval('branch_id_seq', 2);
INSERT INTO location (id, code, branch_code_num) VALUES (1, 'main', 1), (2, 'west', 2);
INSERT INTO location_name VALUES (1, 1, 'Main Library'), (2, 1, 'West Branch');
SELECT setval('location_id_seq', 2);
INSERT INTO location_group (id, port_number, display_order) VALUES (1, 0, 0), (2, 1, 1), (3, 2, 2);
INSERT INTO location_group_name VALUES (1, 1, 'All Locations'), (2, 1, 'Main Library'), (3, 1, 'West Branch');
INSERT INTO location_group_location VALUES (1, 1), (1, 2), (2, 1), (3, 2);
SELECT setval('location_group_id_seq', 3);
INSERT INTO statistic_group (id, code_num, location_code) VALUES (1, 1, 'main');
INSERT INTO statistic_group_name VALUES (1, 1, 'Main Circulation Desk');
SELECT setval('statistic_group_id_seq', 1);
-- the library calendar: the West Branch is closed on Sundays (day of week 0), every location on
-- 25 December, each year (location pattern %, no day of week; the date's month and day count)
INSERT INTO library_calendar (id, location_code_pattern, display_order, is_closed, day_of_week, absolute_date) VALUES
  (1, 'west', 0, TRUE, 0, NULL), (2, '%', 1, TRUE, -1, '2026-12-25');
SELECT setval('library_calendar_id_seq', 2);

-- records: each record's id is its hash, its type code's character code times 2^32 plus its
-- number (b1000001 is 98 * 2^32 + 1000001). The central-server stand-in's bibliographic records
-- b1000001 (with item i1000003 and order o1000020) and b1000002 (with item i1000004 and holding
-- c1000030); the content repository's root community u1000001 (Digital Collections) with the
-- subcommunity u1000002 (Local History), the collections k1000001 (Town Photographs, two digital
-- items, in the root) and k1000002 (Oral Histories, in Local History)
INSERT INTO record_metadata (id, record_type_code, record_num) VALUES
  (502512173633, 'u', 1000001),
  (502512173634, 'u', 1000002),
  (459562500673, 'k', 1000001),
  (459562500674, 'k', 1000002),
  (429497729601, 'd', 1000001),
  (429497729602, 'd', 1000002),
  (420907795009, 'b', 1000001),
  (420907795010, 'b', 1000002),
  (450972566083, 'i', 1000003),
  (450972566084, 'i', 1000004),
  (476742369876, 'o', 1000020),
  (425202762334, 'c', 1000030);
INSERT INTO community_record VALUES (502512173633, 502512173633), (502512173634, 502512173633);
INSERT INTO collection_record VALUES (459562500673), (459562500674);
INSERT INTO digital_item_record VALUES (429497729601), (429497729602);
INSERT INTO collection_record_digital_item_record_link VALUES (459562500673, 429497729601), (459562500673, 429497729602);
INSERT INTO community_record_collection_record_link (community_record_id, community_display_order,
  collection_record_id) VALUES (502512173633, 0, 459562500673), (502512173634, 0, 459562500674);
INSERT INTO varfield (record_id, varfield_type_code, field_content) VALUES
  (502512173633, 't', 'Digital Collections'), (502512173634, 't', 'Local History'),
  (459562500673, 't', 'Town Photographs'), (459562500674, 't', 'Oral Histories'),
  (429497729601, 't', 'Main Street, 1910'), (429497729602, 't', 'The Mill, 1925');
INSERT INTO bib_record_item_record_link (bib_record_id, item_record_id, items_display_order, bibs_display_order) VALUES
  (420907795009, 450972566083, 0, 0), (420907795010, 450972566084, 0, 0);
INSERT INTO bib_record_order_record_link (bib_record_id, order_record_id, orders_display_order) VALUES
  (420907795009, 476742369876, 0);
INSERT INTO bib_record_holding_record_link (bib_record_id, holding_record_id, holdings_display_order) VALUES
  (420907795010, 425202762334, 0);

-- recordpile: one pile of the two sample bibs
INSERT INTO iiirecord.record_pile (name, description) VALUES ('reviewbibs', 'Bibs to review');
INSERT INTO iiirecord.record_pile_entry (record_pile_id, record_id) VALUES (1, 420907795009), (1, 420907795010);

-- suite2: the data source's and the desktop client's suites, and the data source's read-only
-- access behaviour (not suite specific, so held by its default suite)
INSERT INTO suite2_application (id, code, description) VALUES
  (1, 'datasource', 'datasource-wide'), (2, 'sierra', 'Desktop client');
INSERT INTO suite2_category (id, code, name, description, is_suite_specific) VALUES
  (1, 'sierra_migration', 'Sierra Migration', 'Sierra Migration', FALSE);
INSERT INTO suite2_suite (id, application_id, code, description) VALUES
  (1, 1, '_system', 'System Defaults'), (2, 1, 'def', 'System Default'),
  (3, 2, '_system', 'System Defaults'), (4, 2, 'def', 'System Default'), (5, 2, 'main', 'Main Library Desk');
INSERT INTO suite2_behavior_key (id, type_code, code, description, application_id, category_id) VALUES
  (1, 'boolean', 'read_only_access', 'Read only access', 1, 1);
INSERT INTO suite2_behavior_value (type_code, behavior_key_id, suite_id, boolean_value) VALUES
  ('boolean', 1, 1, FALSE), ('boolean', 1, 2, FALSE);
SELECT setval('suite2_application_id_seq', 2), setval('suite2_category_id_seq', 1),
  setval('suite2_suite_id_seq', 5), setval('suite2_behavior_key_id_seq', 1);

-- patron: the sample patrons p1000010, who keeps a reading history, and p1000011, each with its
-- barcode (field b)
INSERT INTO record_metadata (id, record_type_code, record_num) VALUES (481037337162, 'p', 1000010);
INSERT INTO patron_record (id, is_reading_history_opt_in) VALUES (481037337162, TRUE);
INSERT INTO varfield (record_id, varfield_type_code, field_content) VALUES (481037337162, 'b', '21234000000010');
INSERT INTO record_metadata (id, record_type_code, record_num) VALUES (481037337163, 'p', 1000011);
INSERT INTO patron_record (id) VALUES (481037337163);
INSERT INTO varfield (record_id, varfield_type_code, field_content) VALUES (481037337163, 'b', '21234000000028');

-- progreg: the program g1000050 with its section s1000060, the section's two sessions, and the
-- sample patron registered in it
INSERT INTO record_metadata (id, record_type_code, record_num) VALUES
  (442382631538, 'g', 1000050), (493922239100, 's', 1000060);
INSERT INTO program_record (id) VALUES (442382631538);
INSERT INTO section_record (id, program_record_id, sections_display_order) VALUES (493922239100, 442382631538, 0);
INSERT INTO section_record_session (section_record_id, start_date_gmt, start_date_str, duration_minutes, occ_num) VALUES
  (493922239100, '2027-01-15 10:00:00', '20270115100000', 90, 0),
  (493922239100, '2027-01-22 10:00:00', '20270122100000', 90, 1);
INSERT INTO section_registration_seat (section_record_id, patron_record_id, registration_date_gmt,
  registration_date_str, display_order) VALUES
  (493922239100, 481037337162, '2026-12-01 10:00:00', '20261201100000', 0);

-- scope: scoping is available with up to 32 rules; the bib rules Main Library (bit 1) and West
-- Branch (bit 2), each of its location; the scope menu of both and of the entire collection; one
-- ended revision
INSERT INTO scope_feature (is_available, maximum_rules) VALUES (TRUE, 32);
INSERT INTO scope_rule (record_type_code, bit, name, query) VALUES
  ('b', 1, 'Main Library', 'v:b::26:0:=:main:'),
  ('b', 2, 'West Branch', 'v:b::26:0:=:west:');
INSERT INTO scope_rule_location (record_type_code, bit, location_code) VALUES ('b', 1, 'main'), ('b', 2, 'west');
INSERT INTO scope_menu (line_number, code, bitmask, public_order, is_public) VALUES
  (1, 'all', 'b11', 1, TRUE), (2, 'main', 'b10', 10, TRUE), (3, 'west', 'b01', 20, TRUE);
INSERT INTO scope_menu_text (line_number, language_code, menu_line, display_name) VALUES
  (1, 'eng', 'Entire Collection', 'All'), (2, 'eng', 'Main Library', 'Main'), (3, 'eng', 'West Branch', 'West');
INSERT INTO scope_revision (state) VALUES ('ENDED');
INSERT INTO scope_revision_event (revision_id, occurred_at, source, description) VALUES
  (1, '2026-12-01 09:00:00', 'jsmith:1@localhost', 'User jsmith changed Main Library rule
Added location(s): main');
