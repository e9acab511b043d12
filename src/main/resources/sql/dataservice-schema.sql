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

-- translation: the system's languages
DROP TABLE IF EXISTS iii_language CASCADE;
CREATE TABLE iii_language (
  id                 BIGSERIAL PRIMARY KEY,
  code               VARCHAR(3) NOT NULL UNIQUE,
  description        VARCHAR(255),
  is_staff_enabled   BOOLEAN NOT NULL DEFAULT TRUE,
  is_public_enabled  BOOLEAN NOT NULL DEFAULT FALSE,
  is_right_to_left   BOOLEAN NOT NULL DEFAULT FALSE,
  display_order      INTEGER
);

-- codedproperty: material types (with their categories), languages and bib levels, each with its
-- descriptions by language
DROP TABLE IF EXISTS material_property, material_property_name, material_property_category,
  material_property_category_name, language_property, language_property_name, bib_level_property,
  bib_level_property_name CASCADE;
CREATE TABLE material_property_category (
  id             BIGSERIAL PRIMARY KEY,
  display_order  INTEGER NOT NULL DEFAULT 0,
  is_default     BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE TABLE material_property_category_name (
  material_property_category_id  BIGINT NOT NULL REFERENCES material_property_category(id),
  iii_language_id                BIGINT NOT NULL REFERENCES iii_language(id),
  name                           VARCHAR(255),
  PRIMARY KEY (material_property_category_id, iii_language_id)
);
CREATE TABLE material_property (
  id                             BIGSERIAL PRIMARY KEY,
  code                           VARCHAR(3) NOT NULL UNIQUE,
  display_order                  INTEGER,
  is_public                      BOOLEAN NOT NULL DEFAULT TRUE,
  physical_format_id             BIGINT,
  material_property_category_id  BIGINT REFERENCES material_property_category(id),
  last_modified                  TIMESTAMP,
  creation_date                  TIMESTAMP NOT NULL DEFAULT now()
);
CREATE TABLE material_property_name (
  material_property_id  BIGINT NOT NULL REFERENCES material_property(id),
  iii_language_id       BIGINT NOT NULL REFERENCES iii_language(id),
  display_name          VARCHAR(255),
  facet_text            VARCHAR(255),
  PRIMARY KEY (material_property_id, iii_language_id)
);
CREATE TABLE language_property (
  id             BIGSERIAL PRIMARY KEY,
  code           VARCHAR(3) NOT NULL UNIQUE,
  display_order  INTEGER,
  is_public      BOOLEAN NOT NULL DEFAULT TRUE,
  category_id    BIGINT,
  last_modified  TIMESTAMP,
  creation_date  TIMESTAMP NOT NULL DEFAULT now()
);
CREATE TABLE language_property_name (
  language_property_id  BIGINT NOT NULL REFERENCES language_property(id),
  iii_language_id       BIGINT NOT NULL REFERENCES iii_language(id),
  name                  VARCHAR(255),
  PRIMARY KEY (language_property_id, iii_language_id)
);
CREATE TABLE bib_level_property (
  id             BIGSERIAL PRIMARY KEY,
  code           VARCHAR(3) NOT NULL UNIQUE,
  display_order  INTEGER,
  category_id    BIGINT,
  last_modified  TIMESTAMP,
  creation_date  TIMESTAMP NOT NULL DEFAULT now()
);
CREATE TABLE bib_level_property_name (
  bib_level_property_id  BIGINT NOT NULL REFERENCES bib_level_property(id),
  iii_language_id        BIGINT NOT NULL REFERENCES iii_language(id),
  name                   VARCHAR(255),
  PRIMARY KEY (bib_level_property_id, iii_language_id)
);

-- ermservice (schema erm): packages of electronic resources, their titles (package_title, which the
-- given SQL also reads as package_title_mapping), and the monthly usage of packages and titles
DROP SCHEMA IF EXISTS erm CASCADE;
CREATE SCHEMA erm;
CREATE TABLE erm.package (
  id                           BIGSERIAL PRIMARY KEY,
  resource_record_number       VARCHAR(32),
  name                         VARCHAR(255),
  resource_period              VARCHAR(255),
  affiliation                  VARCHAR(255),
  access_provider_name         VARCHAR(255),
  platform                     VARCHAR(255),
  publisher                    VARCHAR(255),
  resource_record_metadata_id  BIGINT
);
CREATE TABLE erm.title (
  id              BIGSERIAL PRIMARY KEY,
  title           VARCHAR(1000),
  publisher       VARCHAR(255),
  platform        VARCHAR(255),
  issn1           VARCHAR(20),
  issn2           VARCHAR(20),
  isbn1           VARCHAR(20),
  isbn2           VARCHAR(20),
  doi             VARCHAR(255),
  proprietary_id  VARCHAR(255),
  altlook         VARCHAR(255),
  call_number     VARCHAR(255),
  subject         VARCHAR(255)
);
CREATE TABLE erm.package_title (
  id          BIGSERIAL PRIMARY KEY,
  package_id  BIGINT NOT NULL REFERENCES erm.package(id) ON DELETE CASCADE,
  title_id    BIGINT NOT NULL REFERENCES erm.title(id) ON DELETE CASCADE
);
CREATE VIEW erm.package_title_mapping AS SELECT id, package_id, title_id FROM erm.package_title;
CREATE TABLE erm.package_title_usage (
  id                BIGSERIAL PRIMARY KEY,
  package_title_id  BIGINT NOT NULL REFERENCES erm.package_title(id) ON DELETE CASCADE,
  usage_month_gmt   DATE NOT NULL,
  usage_count       INTEGER,
  cost              NUMERIC(12,2)
);
CREATE TABLE erm.package_usage (
  id               BIGSERIAL PRIMARY KEY,
  package_id       BIGINT NOT NULL REFERENCES erm.package(id) ON DELETE CASCADE,
  usage_month_gmt  DATE NOT NULL,
  usage_type       VARCHAR(32),
  usage_count      INTEGER,
  cost             NUMERIC(12,2)
);
CREATE TABLE erm.title_usage (
  id               BIGSERIAL PRIMARY KEY,
  title_id         BIGINT NOT NULL REFERENCES erm.title(id) ON DELETE CASCADE,
  usage_month_gmt  DATE NOT NULL,
  usage_type       VARCHAR(32),
  usage_count      INTEGER,
  cost             NUMERIC(12,2)
);
CREATE VIEW erm.package_title_usage_view AS
  SELECT ptu.id AS package_title_usage_id, ptu.package_title_id, p.resource_record_number, p.name,
         ptu.usage_month_gmt, ptu.usage_count, ptu.cost, t.title, t.issn1, t.issn2
  FROM erm.package_title_usage ptu
  JOIN erm.package_title pt ON pt.id = ptu.package_title_id
  JOIN erm.package p ON p.id = pt.package_id
  JOIN erm.title t ON t.id = pt.title_id;

-- branch: branches, locations and location groups with their names by language, location
-- properties, statistic groups, the agency map, the library calendar and the change logs
DROP TABLE IF EXISTS branch, branch_name, location, location_name, location_parent_code,
  location_child_code, location_group, location_group_name, location_group_location,
  location_property_type, location_property_type_name, location_property_value, statistic_group,
  statistic_group_name, agency_map, library_calendar, branch_change, location_change,
  location_group_change CASCADE;
CREATE TABLE branch (
  id                 BIGSERIAL PRIMARY KEY,
  code_num           INTEGER NOT NULL UNIQUE,
  last_modified      TIMESTAMP,
  creation_date      TIMESTAMP NOT NULL DEFAULT now(),
  address            VARCHAR(1000),
  email_source       VARCHAR(255),
  email_reply_to     VARCHAR(255),
  address_latitude   VARCHAR(32),
  address_longitude  VARCHAR(32)
);
CREATE TABLE branch_name (
  branch_id  BIGINT NOT NULL REFERENCES branch(id) ON DELETE CASCADE,
  lang_id    BIGINT NOT NULL REFERENCES iii_language(id),
  name       VARCHAR(255),
  PRIMARY KEY (branch_id, lang_id)
);
CREATE TABLE location (
  id                       BIGSERIAL PRIMARY KEY,
  code                     VARCHAR(5) NOT NULL UNIQUE,
  branch_code_num          INTEGER REFERENCES branch(code_num),
  is_ill_type              BOOLEAN NOT NULL DEFAULT FALSE,
  is_innreach_type         BOOLEAN NOT NULL DEFAULT FALSE,
  is_course_reserves_type  BOOLEAN NOT NULL DEFAULT FALSE,
  is_public                BOOLEAN NOT NULL DEFAULT TRUE,
  is_requestable           BOOLEAN DEFAULT TRUE,
  sort_name                VARCHAR(255),
  last_modified            TIMESTAMP,
  creation_date            TIMESTAMP NOT NULL DEFAULT now()
);
CREATE TABLE location_name (
  location_id  BIGINT NOT NULL REFERENCES location(id) ON DELETE CASCADE,
  lang_id      BIGINT NOT NULL REFERENCES iii_language(id),
  name         VARCHAR(255),
  PRIMARY KEY (location_id, lang_id)
);
CREATE TABLE location_parent_code (
  location_id           BIGINT NOT NULL REFERENCES location(id) ON DELETE CASCADE,
  parent_location_code  VARCHAR(5) NOT NULL
);
CREATE TABLE location_child_code (
  location_id          BIGINT NOT NULL REFERENCES location(id) ON DELETE CASCADE,
  child_location_code  VARCHAR(5) NOT NULL
);
CREATE TABLE location_group (
  id                  SERIAL PRIMARY KEY,
  port_number         INTEGER NOT NULL UNIQUE,
  is_valid            BOOLEAN NOT NULL DEFAULT TRUE,
  display_order       INTEGER NOT NULL DEFAULT 0,
  priority            INTEGER,
  parent_location_id  BIGINT REFERENCES location(id)
);
CREATE TABLE location_group_name (
  location_group_id  INTEGER NOT NULL REFERENCES location_group(id) ON DELETE CASCADE,
  lang_id            BIGINT NOT NULL REFERENCES iii_language(id),
  name               VARCHAR(255),
  PRIMARY KEY (location_group_id, lang_id)
);
CREATE TABLE location_group_location (
  location_group_id  INTEGER NOT NULL REFERENCES location_group(id) ON DELETE CASCADE,
  location_id        BIGINT NOT NULL REFERENCES location(id) ON DELETE CASCADE
);
CREATE TABLE location_property_type (
  id               BIGSERIAL PRIMARY KEY,
  code             VARCHAR(255) NOT NULL UNIQUE,
  display_order    INTEGER NOT NULL DEFAULT 0,
  default_value    VARCHAR(255),
  is_single_value  BOOLEAN NOT NULL DEFAULT TRUE,
  is_enabled       BOOLEAN NOT NULL DEFAULT TRUE
);
CREATE TABLE location_property_type_name (
  location_property_type_id  BIGINT NOT NULL REFERENCES location_property_type(id) ON DELETE CASCADE,
  lang_id                    BIGINT NOT NULL REFERENCES iii_language(id),
  name                       VARCHAR(255),
  PRIMARY KEY (location_property_type_id, lang_id)
);
CREATE TABLE location_property_value (
  id                         BIGSERIAL PRIMARY KEY,
  location_property_type_id  BIGINT NOT NULL REFERENCES location_property_type(id),
  location_id                BIGINT NOT NULL REFERENCES location(id) ON DELETE CASCADE,
  value                      VARCHAR(255)
);
CREATE TABLE statistic_group (
  id             BIGSERIAL PRIMARY KEY,
  code_num       INTEGER NOT NULL UNIQUE,
  location_code  VARCHAR(5)
);
CREATE TABLE statistic_group_name (
  statistic_group_id  BIGINT NOT NULL REFERENCES statistic_group(id) ON DELETE CASCADE,
  lang_id             BIGINT NOT NULL REFERENCES iii_language(id),
  name                VARCHAR(255),
  PRIMARY KEY (statistic_group_id, lang_id)
);
CREATE TABLE agency_map (
  id                          BIGSERIAL PRIMARY KEY,
  agency_code_num             INTEGER NOT NULL,
  location_group_port_number  INTEGER NOT NULL
);
CREATE TABLE library_calendar (
  id                         BIGSERIAL PRIMARY KEY,
  location_code_pattern      VARCHAR(255) NOT NULL,
  display_order              INTEGER NOT NULL DEFAULT 0,
  is_closed                  BOOLEAN NOT NULL DEFAULT FALSE,
  day_of_week                INTEGER NOT NULL DEFAULT 0,
  absolute_date              DATE,
  time_open                  TIME,
  time_close                 TIME,
  editable_by_role_code_num  INTEGER NOT NULL DEFAULT 0,
  editable_by_location_code  VARCHAR(5)
);
CREATE TABLE branch_change (
  id               BIGSERIAL PRIMARY KEY,
  branch_code_num  INTEGER NOT NULL,
  description      VARCHAR(1000),
  change_time      TIMESTAMP NOT NULL DEFAULT now()
);
CREATE TABLE location_change (
  id             BIGSERIAL PRIMARY KEY,
  location_code  VARCHAR(5) NOT NULL,
  description    VARCHAR(1000),
  change_time    TIMESTAMP NOT NULL DEFAULT now()
);
CREATE TABLE location_group_change (
  id           BIGSERIAL PRIMARY KEY,
  port_number  INTEGER NOT NULL,
  description  VARCHAR(1000),
  change_time  TIMESTAMP NOT NULL DEFAULT now()
);

-- records: each record's type and number, its id its hash; the content repository's communities
-- (the root is its own parent), collections and digital items with their links; the patrons
-- (whether they keep their reading history); the programs, their sections, the sections' sessions
-- and registrations and the sessions' attendance; the records'
-- variable-length fields; the classic links between records (each end by its record's hash)
DROP TABLE IF EXISTS record_metadata, community_record, collection_record, digital_item_record, patron_record,
  program_record, section_record, section_record_session, section_registration_seat,
  section_record_session_attendance,
  collection_record_digital_item_record_link, community_record_collection_record_link, varfield,
  bib_record_item_record_link, bib_record_holding_record_link, bib_record_volume_record_link,
  bib_record_order_record_link, course_record_bib_record_link, holding_record_item_record_link,
  volume_record_item_record_link CASCADE;
CREATE TABLE record_metadata (
  id                       BIGINT PRIMARY KEY,
  record_type_code         CHAR(1) NOT NULL,
  record_num               INTEGER NOT NULL,
  campus_code              VARCHAR(5) NOT NULL DEFAULT '',
  agency_code_num          SMALLINT NOT NULL DEFAULT 0,
  num_revisions            INTEGER NOT NULL DEFAULT 0,
  creation_date_gmt        TIMESTAMP,
  record_last_updated_gmt  TIMESTAMP,
  UNIQUE (record_type_code, record_num, campus_code)
);
CREATE TABLE community_record (
  id                          BIGINT PRIMARY KEY REFERENCES record_metadata (id),
  parent_community_record_id  BIGINT NOT NULL REFERENCES community_record (id)
);
CREATE TABLE collection_record (
  id  BIGINT PRIMARY KEY REFERENCES record_metadata (id)
);
CREATE TABLE patron_record (
  id                         BIGINT PRIMARY KEY REFERENCES record_metadata (id),
  is_reading_history_opt_in  BOOLEAN
);
CREATE TABLE program_record (
  id                     BIGINT PRIMARY KEY REFERENCES record_metadata (id),
  is_right_result_exact  BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE TABLE section_record (
  id                      BIGINT PRIMARY KEY REFERENCES record_metadata (id),
  program_record_id       BIGINT REFERENCES program_record (id),
  sections_display_order  INTEGER
);
CREATE TABLE section_record_session (
  id                 SERIAL PRIMARY KEY,
  section_record_id  BIGINT NOT NULL REFERENCES section_record (id),
  start_date_gmt     TIMESTAMP,
  start_date_str     VARCHAR(14) NOT NULL,
  duration_minutes   INTEGER NOT NULL DEFAULT 0,
  occ_num            INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE section_registration_seat (
  id                     SERIAL PRIMARY KEY,
  section_record_id      BIGINT NOT NULL REFERENCES section_record (id),
  patron_record_id       BIGINT NOT NULL REFERENCES patron_record (id),
  registration_date_gmt  TIMESTAMP,
  registration_date_str  VARCHAR(14),
  is_registered          BOOLEAN NOT NULL DEFAULT TRUE,
  seat_note              VARCHAR(255),
  display_order          INTEGER
);
CREATE TABLE section_record_session_attendance (
  id                            SERIAL PRIMARY KEY,
  section_record_session_id     INTEGER NOT NULL REFERENCES section_record_session (id),
  section_registration_seat_id  INTEGER REFERENCES section_registration_seat (id),
  patron_record_id              BIGINT REFERENCES patron_record (id),
  total_attended                INTEGER NOT NULL DEFAULT -1
);
CREATE TABLE digital_item_record (
  id  BIGINT PRIMARY KEY REFERENCES record_metadata (id)
);
CREATE TABLE collection_record_digital_item_record_link (
  collection_record_id    BIGINT NOT NULL REFERENCES collection_record (id),
  digital_item_record_id  BIGINT NOT NULL REFERENCES digital_item_record (id)
);
CREATE TABLE community_record_collection_record_link (
  id                        SERIAL PRIMARY KEY,
  community_record_id       BIGINT NOT NULL REFERENCES community_record (id),
  community_display_order   INTEGER NOT NULL DEFAULT 0,
  collection_record_id      BIGINT NOT NULL REFERENCES collection_record (id),
  collection_display_order  INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE varfield (
  id                  BIGSERIAL PRIMARY KEY,
  record_id           BIGINT NOT NULL REFERENCES record_metadata (id),
  varfield_type_code  CHAR(1) NOT NULL,
  occ_num             INTEGER NOT NULL DEFAULT 0,
  marc_tag            VARCHAR(3),
  marc_ind1           CHAR(1) NOT NULL DEFAULT ' ',
  marc_ind2           CHAR(1) NOT NULL DEFAULT ' ',
  field_content       VARCHAR(20001) NOT NULL DEFAULT ''
);
CREATE TABLE bib_record_item_record_link (
  id                   BIGSERIAL PRIMARY KEY,
  bib_record_id        BIGINT NOT NULL REFERENCES record_metadata (id),
  item_record_id       BIGINT NOT NULL REFERENCES record_metadata (id),
  items_display_order  INTEGER,
  bibs_display_order   INTEGER
);
CREATE TABLE bib_record_holding_record_link (
  id                      BIGSERIAL PRIMARY KEY,
  bib_record_id           BIGINT NOT NULL REFERENCES record_metadata (id),
  holding_record_id       BIGINT NOT NULL REFERENCES record_metadata (id),
  holdings_display_order  INTEGER
);
CREATE TABLE bib_record_volume_record_link (
  id                     BIGSERIAL PRIMARY KEY,
  bib_record_id          BIGINT NOT NULL REFERENCES record_metadata (id),
  volume_record_id       BIGINT NOT NULL REFERENCES record_metadata (id),
  volumes_display_order  INTEGER
);
CREATE TABLE bib_record_order_record_link (
  id                    BIGSERIAL PRIMARY KEY,
  bib_record_id         BIGINT NOT NULL REFERENCES record_metadata (id),
  order_record_id       BIGINT NOT NULL REFERENCES record_metadata (id),
  orders_display_order  INTEGER
);
CREATE TABLE course_record_bib_record_link (
  id                      BIGSERIAL PRIMARY KEY,
  course_record_id        BIGINT NOT NULL REFERENCES record_metadata (id),
  bib_record_id           BIGINT NOT NULL REFERENCES record_metadata (id),
  bibs_display_order      INTEGER,
  courses_display_order   INTEGER,
  status_change_date_gmt  TIMESTAMP,
  status_code             VARCHAR(5)
);
CREATE TABLE holding_record_item_record_link (
  id                   BIGSERIAL PRIMARY KEY,
  holding_record_id    BIGINT NOT NULL REFERENCES record_metadata (id),
  item_record_id       BIGINT NOT NULL REFERENCES record_metadata (id),
  items_display_order  INTEGER
);
CREATE TABLE volume_record_item_record_link (
  id                   BIGSERIAL PRIMARY KEY,
  volume_record_id     BIGINT NOT NULL REFERENCES record_metadata (id),
  item_record_id       BIGINT NOT NULL REFERENCES record_metadata (id),
  items_display_order  INTEGER
);

-- recordpile (schema iiirecord, where the pile DAO's own SQL adds entries): named piles of records
-- and their entries, each record by its hash
DROP SCHEMA IF EXISTS iiirecord CASCADE;
CREATE SCHEMA iiirecord;
CREATE TABLE iiirecord.record_pile (
  id           SERIAL PRIMARY KEY,
  name         VARCHAR(255) NOT NULL UNIQUE,
  description  VARCHAR(1000)
);
CREATE TABLE iiirecord.record_pile_entry (
  id              BIGSERIAL PRIMARY KEY,
  record_pile_id  INTEGER NOT NULL REFERENCES iiirecord.record_pile (id),
  record_id       BIGINT NOT NULL REFERENCES record_metadata (id)
);

-- suite2: applications, categories, each application's suites ("_system" its defaults, "def" the
-- first fallback), behaviour keys and values (a value's class its key's type; list and map
-- values with their items), the enum values a behaviour key accepts, message and skin keys with
-- their values by language, and the views of the values by suite
DROP VIEW IF EXISTS suite_behavior_view, suite_skin_view, suite_message_view;
DROP TABLE IF EXISTS suite2_application, suite2_category, suite2_suite, suite2_behavior_key,
  suite2_behavior_enum_validator, suite2_behavior_enum, suite2_behavior_value, suite2_behavior_value_item,
  suite2_message_key, suite2_message_value, suite2_skin_key, suite2_skin_value, suite2_skin_value_item CASCADE;
CREATE TABLE suite2_application (
  id           SERIAL PRIMARY KEY,
  code         VARCHAR(64) NOT NULL UNIQUE,
  description  VARCHAR(255)
);
CREATE TABLE suite2_category (
  id                 SERIAL PRIMARY KEY,
  code               VARCHAR(64) NOT NULL UNIQUE,
  name               VARCHAR(255),
  description        VARCHAR(255),
  is_suite_specific  BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE TABLE suite2_suite (
  id              SERIAL PRIMARY KEY,
  application_id  INTEGER NOT NULL REFERENCES suite2_application (id),
  code            VARCHAR(64) NOT NULL,
  description     VARCHAR(255),
  UNIQUE (application_id, code)
);
CREATE TABLE suite2_behavior_key (
  id               SERIAL PRIMARY KEY,
  type_code        VARCHAR(16) NOT NULL,
  code             VARCHAR(128) NOT NULL,
  description      VARCHAR(255),
  application_id   INTEGER NOT NULL REFERENCES suite2_application (id),
  category_id      INTEGER NOT NULL REFERENCES suite2_category (id),
  max_values       INTEGER NOT NULL DEFAULT 1,
  is_customizable  BOOLEAN NOT NULL DEFAULT TRUE,
  UNIQUE (application_id, code)
);
CREATE TABLE suite2_behavior_enum_validator (
  id               SERIAL PRIMARY KEY,
  behavior_key_id  INTEGER NOT NULL REFERENCES suite2_behavior_key (id)
);
CREATE TABLE suite2_behavior_enum (
  behavior_enum_validator_id  INTEGER NOT NULL REFERENCES suite2_behavior_enum_validator (id),
  code                        VARCHAR(128) NOT NULL,
  description                 VARCHAR(255),
  selection_ordering          INTEGER
);
CREATE TABLE suite2_behavior_value (
  id                       SERIAL PRIMARY KEY,
  type_code                VARCHAR(16) NOT NULL,
  behavior_key_id          INTEGER NOT NULL REFERENCES suite2_behavior_key (id),
  suite_id                 INTEGER NOT NULL REFERENCES suite2_suite (id),
  boolean_value            BOOLEAN,
  integer_value            INTEGER,
  enum_code                VARCHAR(128),
  enum_description         VARCHAR(255),
  enum_selection_ordering  INTEGER
);
CREATE TABLE suite2_behavior_value_item (
  behavior_value_id        INTEGER NOT NULL REFERENCES suite2_behavior_value (id),
  position                 INTEGER,
  name                     VARCHAR(255),
  value                    VARCHAR(4000),
  integer_value            INTEGER,
  enum_description         VARCHAR(255),
  enum_selection_ordering  INTEGER
);
CREATE TABLE suite2_message_key (
  id               SERIAL PRIMARY KEY,
  code             VARCHAR(128) NOT NULL,
  description      VARCHAR(255),
  application_id   INTEGER NOT NULL REFERENCES suite2_application (id),
  category_id      INTEGER NOT NULL REFERENCES suite2_category (id),
  is_customizable  BOOLEAN NOT NULL DEFAULT TRUE
);
CREATE TABLE suite2_message_value (
  id               SERIAL PRIMARY KEY,
  message_key_id   INTEGER NOT NULL REFERENCES suite2_message_key (id),
  suite_id         INTEGER NOT NULL REFERENCES suite2_suite (id),
  iii_language_id  INTEGER NOT NULL REFERENCES iii_language (id),
  message          VARCHAR(4000)
);
CREATE TABLE suite2_skin_key (
  id               SERIAL PRIMARY KEY,
  type_code        VARCHAR(16) NOT NULL,
  code             VARCHAR(128) NOT NULL,
  description      VARCHAR(255),
  application_id   INTEGER NOT NULL REFERENCES suite2_application (id),
  category_id      INTEGER NOT NULL REFERENCES suite2_category (id),
  is_customizable  BOOLEAN NOT NULL DEFAULT TRUE
);
CREATE TABLE suite2_skin_value (
  id               SERIAL PRIMARY KEY,
  value_class      VARCHAR(16) NOT NULL DEFAULT 'string',
  skin_key_id      INTEGER NOT NULL REFERENCES suite2_skin_key (id),
  suite_id         INTEGER NOT NULL REFERENCES suite2_suite (id),
  iii_language_id  INTEGER NOT NULL REFERENCES iii_language (id),
  value            VARCHAR(20000)
);
CREATE TABLE suite2_skin_value_item (
  skin_value_id  INTEGER NOT NULL REFERENCES suite2_skin_value (id),
  name           VARCHAR(255) NOT NULL,
  value          VARCHAR(4000)
);
CREATE VIEW suite_behavior_view AS
  SELECT s.code AS suite, a.code AS app, k.code, COALESCE(CAST(v.boolean_value AS VARCHAR),
    CAST(v.integer_value AS VARCHAR), v.enum_code,
    (SELECT string_agg(i.value, ',' ORDER BY i.position) FROM suite2_behavior_value_item i
     WHERE i.behavior_value_id = v.id)) AS value, k.type_code AS type
  FROM suite2_behavior_value v JOIN suite2_behavior_key k ON k.id = v.behavior_key_id
    JOIN suite2_suite s ON s.id = v.suite_id JOIN suite2_application a ON a.id = k.application_id;
CREATE VIEW suite_skin_view AS
  SELECT s.code AS suite, a.code AS app, k.code, l.code AS lang, k.type_code AS type, v.value
  FROM suite2_skin_value v JOIN suite2_skin_key k ON k.id = v.skin_key_id
    JOIN suite2_suite s ON s.id = v.suite_id JOIN suite2_application a ON a.id = k.application_id
    JOIN iii_language l ON l.id = v.iii_language_id;
CREATE VIEW suite_message_view AS
  SELECT s.code AS suite, a.code AS app, k.code, l.code AS lang, v.message AS value
  FROM suite2_message_value v JOIN suite2_message_key k ON k.id = v.message_key_id
    JOIN suite2_suite s ON s.id = v.suite_id JOIN suite2_application a ON a.id = k.application_id
    JOIN iii_language l ON l.id = v.iii_language_id;

-- scope: whether scoping is available and how many rules the library may have (its configuration),
-- the scoping rules by record type and bit with their locations, the scope menu's lines with their
-- texts per language, and the revisions of the rules with their events
DROP TABLE IF EXISTS scope_feature, scope_rule, scope_rule_location, scope_menu, scope_menu_text,
  scope_revision, scope_revision_event CASCADE;
CREATE TABLE scope_feature (
  is_available   BOOLEAN NOT NULL,
  maximum_rules  INTEGER NOT NULL
);
CREATE TABLE scope_rule (
  record_type_code  CHAR(1) NOT NULL,
  bit               INTEGER NOT NULL,
  name              VARCHAR(50) NOT NULL,
  query             VARCHAR(4000),
  PRIMARY KEY (record_type_code, bit)
);
CREATE TABLE scope_rule_location (
  record_type_code  CHAR(1) NOT NULL,
  bit               INTEGER NOT NULL,
  location_code     VARCHAR(5) NOT NULL,
  PRIMARY KEY (record_type_code, bit, location_code),
  FOREIGN KEY (record_type_code, bit) REFERENCES scope_rule
);
CREATE TABLE scope_menu (
  line_number                 INTEGER PRIMARY KEY,
  code                        VARCHAR(20),
  bitmask                     VARCHAR(255) NOT NULL,
  public_order                INTEGER NOT NULL DEFAULT 0,
  is_public                   BOOLEAN NOT NULL DEFAULT TRUE,
  location_group_port_number  INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE scope_menu_text (
  line_number    INTEGER NOT NULL REFERENCES scope_menu,
  language_code  VARCHAR(3) NOT NULL,
  menu_line      VARCHAR(255),
  display_name   VARCHAR(255),
  PRIMARY KEY (line_number, language_code)
);
CREATE TABLE scope_revision (
  id     SERIAL PRIMARY KEY,
  state  VARCHAR(20) NOT NULL
);
CREATE TABLE scope_revision_event (
  id           SERIAL PRIMARY KEY,
  revision_id  INTEGER NOT NULL REFERENCES scope_revision,
  occurred_at  TIMESTAMP NOT NULL,
  source       VARCHAR(255),
  description  VARCHAR(4000)
);
