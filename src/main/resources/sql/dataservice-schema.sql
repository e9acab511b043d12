-- PostgreSQL schema of the data service (DataServiceApp): the tables of the entities that the
-- services' Hibernate mappings (*.hbm.xml beside the entity classes) name. Each run drops and
-- makes them anew; dataservice-data.sql then fills them with the sample library.
-- Apply:  psql -h 127.0.0.1 -U postgres -d taltalix -f src/main/resources/sql/dataservice-schema.sql
SET client_min_messages = warning;

-- diac: diacritic categories and their mappings, the exceptions of general rule 47
DROP TABLE IF EXISTS diacritic_mapping, diacritic_category, gen_rule47_exception CASCADE;
CREATE TABLE diacritic_category (
  id                            SERIAL PRIMARY KEY,
  name                          VARCHAR(255) NOT NULL UNIQUE,
  is_unicode_style              BOOLEAN NOT NULL DEFAULT FALSE,
  is_big5                       BOOLEAN NOT NULL DEFAULT FALSE,
  is_cccii                      BOOLEAN NOT NULL DEFAULT FALSE,
  is_eacc                       BOOLEAN NOT NULL DEFAULT FALSE,
  is_thai                       BOOLEAN NOT NULL DEFAULT FALSE,
  is_winpage                    BOOLEAN NOT NULL DEFAULT FALSE,
  is_multi_byte                 BOOLEAN NOT NULL DEFAULT FALSE,
  is_decomposed_character_used  BOOLEAN NOT NULL DEFAULT FALSE,
  is_general_rule_enabled       BOOLEAN NOT NULL DEFAULT FALSE,
  is_staff_enabled              BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE TABLE diacritic_mapping (
  id                     SERIAL PRIMARY KEY,
  diacritic_category_id  INTEGER NOT NULL REFERENCES diacritic_category(id),
  diac                   VARCHAR(16) NOT NULL,
  letter                 CHAR(1),
  description            VARCHAR(255),
  mapped_string          VARCHAR(255),
  is_preferred           BOOLEAN,
  width                  INTEGER NOT NULL DEFAULT 2,
  display_order          INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE gen_rule47_exception (
  id         BIGSERIAL PRIMARY KEY,
  exception  VARCHAR(255) NOT NULL
);
