-- Tables of a coverage (match) database, as MatchDataProxy reads and writes them (MySQL/MariaDB).
-- Create them in each coverage database (the library's and each consortium institution's).

CREATE TABLE IF NOT EXISTS match_token (
  name          VARCHAR(255) NOT NULL PRIMARY KEY,
  update_time   TIMESTAMP NULL DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS match_entry (
  match_entry_id  BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  provider        VARCHAR(255) NOT NULL,
  input_source    VARCHAR(32),
  active          TINYINT(1) NOT NULL DEFAULT 1,
  update_time     TIMESTAMP NULL DEFAULT NULL,
  display_title   TEXT,
  title           TEXT,
  issn            VARCHAR(64),
  isbn            VARCHAR(64),
  eissn           VARCHAR(64),
  start_date      VARCHAR(64),
  end_date        VARCHAR(64),
  embargo         VARCHAR(64),
  url             TEXT,
  public_note     TEXT,
  user1           VARCHAR(255),
  user2           VARCHAR(255),
  user3           VARCHAR(255),
  user4           VARCHAR(255),
  alt_lookup      VARCHAR(255),
  enum_caption1   VARCHAR(64),
  enum_start1     VARCHAR(64),
  enum_end1       VARCHAR(64),
  enum_caption2   VARCHAR(64),
  enum_start2     VARCHAR(64),
  enum_end2       VARCHAR(64),
  enum_caption3   VARCHAR(64),
  enum_start3     VARCHAR(64),
  enum_end3       VARCHAR(64),
  enum_caption4   VARCHAR(64),
  enum_start4     VARCHAR(64),
  enum_end4       VARCHAR(64),
  enum_caption5   VARCHAR(64),
  enum_start5     VARCHAR(64),
  enum_end5       VARCHAR(64),
  enum_caption6   VARCHAR(64),
  enum_start6     VARCHAR(64),
  enum_end6       VARCHAR(64),
  KEY match_entry_provider (provider)
);

-- Names of the user-defined fields of a resource (user1..user4; NULL = vacant).
CREATE TABLE IF NOT EXISTS match_user_field (
  provider  VARCHAR(255) NOT NULL PRIMARY KEY,
  user1     VARCHAR(64),
  user2     VARCHAR(64),
  user3     VARCHAR(64),
  user4     VARCHAR(64)
);

-- Columns a load must not overwrite, per resource.
CREATE TABLE IF NOT EXISTS match_protection (
  provider     VARCHAR(255) NOT NULL,
  column_name  VARCHAR(64) NOT NULL,
  protected    TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (provider, column_name)
);

-- The last load of each source and type, per login.
CREATE TABLE IF NOT EXISTS coverage_load (
  source       VARCHAR(32) NOT NULL,
  load_type    VARCHAR(32) NOT NULL,
  login        VARCHAR(64) NOT NULL,
  file_name    VARCHAR(255),
  start_time   DATETIME NULL,
  end_time     DATETIME NULL,
  entry_count  INT,
  update_time  TIMESTAMP NULL DEFAULT NULL,
  in_progress  TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (source, load_type, login)
);

-- Parameter and result lines of those loads.
CREATE TABLE IF NOT EXISTS coverage_load_result (
  id              BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  source          VARCHAR(32) NOT NULL,
  load_type       VARCHAR(32) NOT NULL,
  login           VARCHAR(64) NOT NULL,
  is_parameter    TINYINT(1) NOT NULL DEFAULT 0,
  result_message  VARCHAR(255),
  issn            VARCHAR(64),
  title           TEXT,
  alt_lookup      VARCHAR(255),
  provider        VARCHAR(255)
);
