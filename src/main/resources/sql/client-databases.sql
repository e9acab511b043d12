-- MySQL/MariaDB databases that the desktop client opens through MySQLConnect / MySQLUtil /
-- sql.DataSourceSupplier, with the tables and columns its SQL reads and writes.
-- The client logs in with the account of the central server's get_sql_update_login answer
-- (host:milsql:milsql:3306). Apply as root:  mysql -uroot < src/main/resources/sql/client-databases.sql

CREATE USER IF NOT EXISTS 'milsql'@'localhost' IDENTIFIED BY 'milsql';
CREATE USER IF NOT EXISTS 'milsql'@'127.0.0.1' IDENTIFIED BY 'milsql';
CREATE USER IF NOT EXISTS 'milsql'@'%' IDENTIFIED BY 'milsql';

-- statistics: statistics.StatDatabase creates its own tables (SAVED_QUERY, RESULTS_FILE,
-- VIEW_ROW, VIEW_COL, CELL_INT, SCATS, SECTION, CATEGORY, DB_VERSION) when the database is empty.
CREATE DATABASE IF NOT EXISTS statistics;

-- covdb: the coverage (match) database named by the server's envvars "covdbname" (the stand-in's
-- [envvars] covdbname=covdb); erm.MatchDataProxy (text-to-hold's coverage load, match edit).
CREATE DATABASE IF NOT EXISTS covdb;
USE covdb;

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

CREATE TABLE IF NOT EXISTS match_user_field (
  provider  VARCHAR(255) NOT NULL PRIMARY KEY,
  user1     VARCHAR(64),
  user2     VARCHAR(64),
  user3     VARCHAR(64),
  user4     VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS match_protection (
  provider     VARCHAR(255) NOT NULL,
  column_name  VARCHAR(64) NOT NULL,
  protected    TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (provider, column_name)
);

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

-- Coverage databases of a consortium (erm.ERMConsortSQLUtil; read only under consortium EOs).
CREATE TABLE IF NOT EXISTS coverage_db_names (
  database_node         VARCHAR(64) NOT NULL PRIMARY KEY,
  consortium_indicator  INT NOT NULL DEFAULT 0
);

-- Providers by ISSN or title (erm.ERMStatUtil.findResourceByIssnTitle).
CREATE TABLE IF NOT EXISTS coverage (
  provider  VARCHAR(255),
  issn      VARCHAR(64),
  title     VARCHAR(255),
  KEY coverage_issn (issn),
  KEY coverage_title (title)
);

-- holds: circ.holdsplaced.ViewHoldsPlacedUtil / HoldsPlacedSQLRec (View Holds Placed) and
-- circ.holdthresholds.HoldThresholdsReportPanel (high-demand holds; it builds its own
-- temporary tables holds4index and holds4indexpickup). The server fills holdsplaced.
CREATE DATABASE IF NOT EXISTS holds;
USE holds;

CREATE TABLE IF NOT EXISTS holdsplaced (
  nKey                       INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nHoldRecNumber             INT,
  nPatronNumber              INT,
  nHoldType                  INT,
  nBibRecnum                 INT,
  sHoldIndexRecnum           VARCHAR(32),
  sItemLocation              VARCHAR(16),
  sPickupLocation            VARCHAR(16),
  sLimitLocation             VARCHAR(16),
  sTitle                     VARCHAR(255),
  sNormTitle                 VARCHAR(255),
  sLongTitle                 TEXT,
  sNormLongTitle             TEXT,
  sLongAuthor                VARCHAR(255),
  sNormLongAuthor            VARCHAR(255),
  sPatronName                VARCHAR(255),
  sNormPatronName            VARCHAR(255),
  timestampDatePlaced        DATETIME NULL,
  timestampNNADate           DATETIME NULL,
  timestampNNBDate           DATETIME NULL,
  sPatronPhone               VARCHAR(64),
  sPatronEmail               VARCHAR(255),
  sCallNum                   VARCHAR(255),
  sHoldPosition              VARCHAR(32),
  sItemStatus                VARCHAR(32),
  bOnHoldShelf               TINYINT(1) NOT NULL DEFAULT 0,
  sHoldNote                  VARCHAR(255),
  sHoldStatus                VARCHAR(64),
  sNormHoldStatus            VARCHAR(64),
  sItemBarcode               VARCHAR(64),
  sVolStatement              VARCHAR(255),
  sMaterialType              VARCHAR(8),
  nTotalAttachedItems        INT NOT NULL DEFAULT 0,
  nTotalAttachedItemsPickup  INT NOT NULL DEFAULT 0,
  KEY holdsplaced_index_recnum (sHoldIndexRecnum)
);

-- collectionagency: circ.collectagency.CollectagencyUtil / PatronSQLRec /
-- CollectagencyPatronSQLRec (Collection Agency mode); finespaid also reads colagencypatron.
-- Times are seconds since the epoch.
CREATE DATABASE IF NOT EXISTS collectionagency;
USE collectionagency;

CREATE TABLE IF NOT EXISTS patron (
  iPatronNum                 INT NOT NULL PRIMARY KEY,
  iPatronType                INT,
  sBarcode                   VARCHAR(64),
  sPatronname                VARCHAR(255),
  sPatronHomeLib             VARCHAR(16),
  iTotalAmountOwed           INT NOT NULL DEFAULT 0,
  iTotalCheckedoutItemsCost  INT NOT NULL DEFAULT 0,
  firstFineAssessedTime      INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS colagencypatron (
  iPatronNum         INT NOT NULL PRIMARY KEY,
  iStatus            INT NOT NULL DEFAULT 0,
  timeRemoved        INT NOT NULL DEFAULT 0,
  timeReportLastRun  INT NOT NULL DEFAULT 0,
  amtOwed            INT NOT NULL DEFAULT 0
);

-- bookings: circ.bookings (BookingRecord, MysqlBookingDatabase, BookingsRemoteData,
-- BookingsHistoryPanel, BookingManager, BookingsMaintPanel). The code copies this table into
-- a temporary HEAP (MEMORY) table HeapBookings, so no TEXT/BLOB columns here.
CREATE DATABASE IF NOT EXISTS bookings;
USE bookings;

CREATE TABLE IF NOT EXISTS bookings (
  idBooking        BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  iPatronRecNum    INT NOT NULL DEFAULT 0,
  iItemRecNum      INT NOT NULL DEFAULT 0,
  dateBookingMade  DATETIME NULL,
  dateBookingFrom  DATETIME NULL,
  dateBookingTo    DATETIME NULL,
  datePreppedFrom  DATETIME NULL,
  datePreppedTo    DATETIME NULL,
  eBookingType     INT NOT NULL DEFAULT 0,
  iPrepPeriod      INT NOT NULL DEFAULT 0,
  cBookedRecType   CHAR(1) NOT NULL DEFAULT 'i',
  sItemLocation    VARCHAR(16),
  eDeliveryType    INT NOT NULL DEFAULT 0,
  sDeliveryLoc     VARCHAR(128),
  sBookingNote     VARCHAR(128),
  sEventName       VARCHAR(128),
  sTitle           VARCHAR(255),
  sBarcode         VARCHAR(128),
  sCallNumber      VARCHAR(128),
  sPatronName      VARCHAR(255),
  eStatus          INT NOT NULL DEFAULT 0,
  sPickupLoc       VARCHAR(16),
  KEY bookings_patron (iPatronRecNum),
  KEY bookings_item (iItemRecNum)
);

-- finespaid: ViewFinesPaidMySqlPanel (Fines Paid mode) and MilFinesPaidMySqlPanel. Amounts
-- are in cents; dates are compared with dense yyyyMMddHHmmss numbers.
CREATE DATABASE IF NOT EXISTS finespaid;
USE finespaid;

CREATE TABLE IF NOT EXISTS finespaid (
  idFinespaid        INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  dateFineAssessed   DATETIME NULL,
  iPatronRecNum      INT,
  iInvoiceNum        INT,
  iItemCharge        INT NOT NULL DEFAULT 0,
  iProcessingFee     INT NOT NULL DEFAULT 0,
  iBillingFee        INT NOT NULL DEFAULT 0,
  cChargeType        CHAR(1),
  sChargeLoc         VARCHAR(16),
  datePaid           DATETIME NULL,
  iTTYNum            INT,
  iLastPaidAmt       INT NOT NULL DEFAULT 0,
  sInitials          VARCHAR(64),
  cFineCreationMode  CHAR(1),
  cPrintBillCode     CHAR(1),
  iItemRecNum        INT,
  dateCheckedOut     DATETIME NULL,
  dateDue            DATETIME NULL,
  dateReturned       DATETIME NULL,
  iLoanrule          INT,
  sDescription       VARCHAR(255),
  iAmtPaidNow        INT NOT NULL DEFAULT 0,
  cPaymentStatus     CHAR(1),
  sCampusCode        VARCHAR(16),
  cPaymentType       CHAR(1),
  sPaymentNote       VARCHAR(255),
  iTransactionID     INT,
  iOldInvoice        INT,
  KEY finespaid_datepaid (datePaid)
);

-- notices: circ.sentnotices.SentNoticesUtil / LoggingSQLRec (Sent Notices) and
-- PrintTemplatesSettingsPanel (templates named by saved notice jobs). The server writes both.
CREATE DATABASE IF NOT EXISTS notices;
USE notices;

CREATE TABLE IF NOT EXISTS logging (
  timestampLastSuccessRun  DATETIME NULL,
  eNoticeType              VARCHAR(32),
  sLocation                VARCHAR(64),
  nPortloca                INT NOT NULL DEFAULT 0,
  eSendMethod              VARCHAR(32),
  sJobName                 VARCHAR(255),
  nCount                   INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS saved_jobs (
  sSpiffyTemplateName  VARCHAR(255)
);

-- vendws: acq.vendws.VendWSSearch (vendor web-service searches of acquisitions).
CREATE DATABASE IF NOT EXISTS vendws;
USE vendws;

CREATE TABLE IF NOT EXISTS vendwsdl (
  nID          INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  bValid       TINYINT(1) NOT NULL DEFAULT 0,
  sVendor      VARCHAR(255),
  sWSDL        VARCHAR(1024),
  sProxyClass  VARCHAR(255),
  sXML2BibExt  VARCHAR(64),
  sVendCode    VARCHAR(64),
  sUserName    VARCHAR(255),
  sPassword    VARCHAR(255)
);

-- ERM: usage statistics of e-resources; erm.ERMStatUtil (ERMStoreStatPanel, OtherUsageReportsPanel),
-- erm.UsageAnalysisPanel, erm.ERMCostPerUse (which adds its own temporary table), and
-- ErmConsortSQLUtil (coverage_db_names, consortium EOs only). Tables as erm.ERMDbPatch creates
-- them, with the columns ERMStatUtil also reads and writes (AFFILIATION, ACCESS_PROVIDER_NAME,
-- SUBJECT, COST). The code names the database and tables in upper case.
CREATE DATABASE IF NOT EXISTS ERM;
USE ERM;

CREATE TABLE IF NOT EXISTS RESOURCES (
  RESOURCE_ID           VARCHAR(32) NOT NULL PRIMARY KEY,
  RESOURCE_NAME         VARCHAR(255) DEFAULT NULL,
  RESOURCE_PERIOD       VARCHAR(255) DEFAULT NULL,
  PROVIDER              VARCHAR(64) DEFAULT NULL,
  AFFILIATION           VARCHAR(64) DEFAULT NULL,
  ACCESS_PROVIDER_NAME  VARCHAR(255) DEFAULT NULL,
  CREATED_ON            TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
  UPDATED_ON            TIMESTAMP NULL DEFAULT NULL
);

CREATE TABLE IF NOT EXISTS TITLES (
  TITLE_ID    INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  TITLE       VARCHAR(255) DEFAULT NULL,
  ISSN1       VARCHAR(20) DEFAULT NULL,
  ISSN2       VARCHAR(20) DEFAULT NULL,
  ALTLOOK     VARCHAR(64) DEFAULT NULL,
  SUBJECT     VARCHAR(255) DEFAULT NULL,
  CREATED_ON  TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
  UPDATED_ON  TIMESTAMP NULL DEFAULT NULL,
  UNIQUE KEY IDX_TITLE (TITLE, ISSN1, ISSN2)
);

CREATE TABLE IF NOT EXISTS RESOURCE_TITLE_MAPPING (
  RESOURCE_TITLE_ID  INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  RESOURCE_ID        VARCHAR(32) NOT NULL,
  TITLE_ID           INT NOT NULL,
  CREATED_ON         TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
  UPDATED_ON         TIMESTAMP NULL DEFAULT NULL,
  UNIQUE KEY IDX_RESOURCE_TITLE (RESOURCE_ID, TITLE_ID)
);

-- USAGE_MONTH holds a dense yyyyMMddHHmmss month start.
CREATE TABLE IF NOT EXISTS RESOURCE_TITLE_USAGE (
  USAGE_ID           INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
  RESOURCE_TITLE_ID  INT NOT NULL,
  USAGE_MONTH        VARCHAR(20) NOT NULL,
  USAGE_COUNT        INT NOT NULL DEFAULT 0,
  COST               DOUBLE(16,2) DEFAULT NULL,
  CREATED_ON         TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
  UPDATED_ON         TIMESTAMP NULL DEFAULT NULL,
  UNIQUE KEY IDX_USAGE (RESOURCE_TITLE_ID, USAGE_MONTH)
);

CREATE TABLE IF NOT EXISTS coverage_db_names (
  database_name  VARCHAR(64) NOT NULL PRIMARY KEY
);

-- jobdb: scheduler.SchedulerDatabase (Scheduler). Its login comes from the jobdb_connection EO,
-- else from the server like the others. Job types (app, task_type) and groups (grp) are the
-- server's: with none, the scheduler opens with empty lists.
CREATE DATABASE IF NOT EXISTS jobdb;
USE jobdb;

CREATE TABLE IF NOT EXISTS app (
  id              INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name            VARCHAR(255),
  command_editor  VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS grp (
  id          INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  app         INT NOT NULL,
  name        VARCHAR(255),
  from_name   VARCHAR(255),
  from_email  VARCHAR(255),
  concurrent  INT NOT NULL DEFAULT 1,
  total       INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS job (
  id         INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  grp        INT NOT NULL,
  name       VARCHAR(255),
  env        VARCHAR(255),
  command    TEXT,
  username   VARCHAR(64),
  comment    TEXT,
  repeats    TINYINT NOT NULL DEFAULT 0,
  active     TINYINT NOT NULL DEFAULT 0,
  protected  TINYINT NOT NULL DEFAULT 0,
  lockpid    INT NOT NULL DEFAULT 0
);

-- Schedule of a job, in crontab fields; one row per job.
CREATE TABLE IF NOT EXISTS `at` (
  job           INT NOT NULL PRIMARY KEY,
  month         VARCHAR(64),
  day_of_month  VARCHAR(64),
  day_of_week   VARCHAR(64),
  hour          VARCHAR(64),
  minute        VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS history (
  id           INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  job          INT NOT NULL,
  started      DATETIME NULL,
  finished     DATETIME NULL,
  status       INT NOT NULL DEFAULT 0,
  exit_status  VARCHAR(255),
  KEY history_job (job)
);

CREATE TABLE IF NOT EXISTS task_type (
  id              INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name            VARCHAR(255),
  available       TINYINT NOT NULL DEFAULT 1,
  profile_schema  TEXT,
  profile_editor  VARCHAR(255),
  begin_subj      VARCHAR(255),
  begin_msg       TEXT,
  success_subj    VARCHAR(255),
  success_msg     TEXT,
  failure_subj    VARCHAR(255),
  failure_msg     TEXT,
  end_subj        VARCHAR(255),
  end_msg         TEXT
);

CREATE TABLE IF NOT EXISTS task (
  id        INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  type      INT NOT NULL,
  name      VARCHAR(255),
  env       VARCHAR(255),
  acctunit  INT NOT NULL DEFAULT 0,
  email     TEXT,
  profile   MEDIUMTEXT,
  lockpid   INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS task_name (
  task  INT NOT NULL,
  name  VARCHAR(255) NOT NULL,
  PRIMARY KEY (task, name)
);

CREATE TABLE IF NOT EXISTS admin (
  id     INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  name   VARCHAR(255),
  email  VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS grp_admin (
  admin  INT NOT NULL,
  grp    INT NOT NULL,
  PRIMARY KEY (admin, grp)
);

-- symweblog: web-log statistics of the content repository (SymWeblogPanel); a log
-- loader fills log_table, type_table and source_table. The reports join quickdb's record tree.
CREATE DATABASE IF NOT EXISTS symweblog;
USE symweblog;

CREATE TABLE IF NOT EXISTS domain_table (
  nDomainID  INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sSuffix    VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS domainname_table (
  nDomainID  INT NOT NULL,
  sLang      VARCHAR(16) NOT NULL,
  sName      VARCHAR(255),
  PRIMARY KEY (nDomainID, sLang)
);

CREATE TABLE IF NOT EXISTS source_table (
  nSourceID  INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nDomainID  INT,
  sHostName  VARCHAR(255),
  sHostIp    VARCHAR(64)
);

-- sType: R record, B object, S search; sRectype: record type letter of sRecID.
CREATE TABLE IF NOT EXISTS type_table (
  nTypeID   INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  sType     CHAR(1),
  sRectype  CHAR(1),
  sRecID    VARCHAR(32),
  sData     VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS log_table (
  id         INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  nTypeID    INT,
  nSourceID  INT,
  sDate      DATETIME,
  KEY log_type (nTypeID),
  KEY log_source (nSourceID)
);

CREATE DATABASE IF NOT EXISTS quickdb;
USE quickdb;

CREATE TABLE IF NOT EXISTS record (
  id     INT NOT NULL PRIMARY KEY,
  recid  VARCHAR(32),
  KEY record_recid (recid)
);

CREATE TABLE IF NOT EXISTS link (
  parent  INT NOT NULL,
  child   INT NOT NULL,
  PRIMARY KEY (parent, child)
);

CREATE TABLE IF NOT EXISTS ancestry (
  id  INT NOT NULL PRIMARY KEY
);

-- caseserver: the e-journal holdings server programs (cas.CASEDatabase: CASEBuilder, CASEPublisher,
-- CASEUploader, ImportUHFZip, CASEProfileEditor, CASEClientViewer). They log in with the account of
-- their own mysql_connection option (host:user:password:port). ImportUHFZip loads journal and
-- holding through new_journal/new_holding (created LIKE these) and keeps the last as old_*. An open
-- date of a holding or rule is 0000-00-00, as the code compares it.
CREATE DATABASE IF NOT EXISTS caseserver;
USE caseserver;

CREATE TABLE IF NOT EXISTS import (
  id        INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  filename  VARCHAR(255),
  stage     VARCHAR(32),
  started   DATETIME,
  finished  DATETIME
);

CREATE TABLE IF NOT EXISTS content (
  id    TINYINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  type  VARCHAR(32) NOT NULL UNIQUE
);

CREATE TABLE IF NOT EXISTS provider (
  id          INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  providerID  VARCHAR(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS db (
  id           INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  provider     INT NOT NULL,
  dbID         VARCHAR(64),
  name         VARCHAR(255),
  normName     VARCHAR(255),
  adminName    VARCHAR(255),
  source       VARCHAR(64),
  import       INT,
  orig_import  INT,
  INDEX (provider)
);

CREATE TABLE IF NOT EXISTS journal (
  id          INT NOT NULL PRIMARY KEY,
  db          INT,
  title       VARCHAR(255),
  normTitle   VARCHAR(255),
  shortTitle  VARCHAR(255),
  isbn        VARCHAR(64),
  issn        VARCHAR(16),
  eissn       VARCHAR(16),
  url         VARCHAR(1024),
  embargo     VARCHAR(64),
  jsID        VARCHAR(64),
  coverage    VARCHAR(255),
  source      VARCHAR(64),
  INDEX (db),
  INDEX (title)
);

CREATE TABLE IF NOT EXISTS holding (
  id         INT NOT NULL PRIMARY KEY,
  journal    INT,
  content    TINYINT,
  start      DATE NOT NULL DEFAULT '0000-00-00',
  normStart  DATE NOT NULL DEFAULT '0000-00-00',
  end        DATE NOT NULL DEFAULT '0000-00-00',
  normEnd    DATE NOT NULL DEFAULT '0000-00-00',
  enumStart  VARCHAR(64),
  enumEnd    VARCHAR(64),
  source     VARCHAR(64),
  INDEX (journal)
);

CREATE TABLE IF NOT EXISTS client (
  id           INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  site         VARCHAR(64),
  time_zone    VARCHAR(64),
  affiliation  VARCHAR(64),
  email        VARCHAR(255),
  url_rewrite  VARCHAR(1024),
  ftp_user     VARCHAR(64),
  web_user     VARCHAR(64),
  active       TINYINT NOT NULL DEFAULT 1,
  upload_host  VARCHAR(255),
  upload_port  INT,
  upload_user  VARCHAR(64),
  upload_pass  VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS rule (
  id           INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  client       INT NOT NULL,
  db           INT NOT NULL,
  includeTitle TINYINT NOT NULL DEFAULT 0,
  start        DATE NOT NULL DEFAULT '0000-00-00',
  normStart    DATE NOT NULL DEFAULT '0000-00-00',
  end          DATE NOT NULL DEFAULT '0000-00-00',
  normEnd      DATE NOT NULL DEFAULT '0000-00-00',
  updated      TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  INDEX (client)
);

CREATE TABLE IF NOT EXISTS rule_content (
  rule     INT NOT NULL,
  content  TINYINT NOT NULL,
  INDEX (rule)
);

CREATE TABLE IF NOT EXISTS rule_title (
  rule   INT NOT NULL,
  title  VARCHAR(255),
  INDEX (rule)
);

CREATE TABLE IF NOT EXISTS error (
  id       INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  message  TEXT
);

CREATE TABLE IF NOT EXISTS request (
  id         INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  client     INT NOT NULL,
  requested  DATETIME,
  build      INT NULL
);

CREATE TABLE IF NOT EXISTS build (
  id          INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  client      INT NOT NULL,
  worker      VARCHAR(64),
  started     DATETIME,
  finished    DATETIME NULL,
  filename    VARCHAR(255),
  error       INT NULL,
  journalCnt  INT,
  publish     INT NULL
);

CREATE TABLE IF NOT EXISTS publish (
  id        INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  worker    VARCHAR(64),
  started   DATETIME,
  finished  DATETIME NULL,
  filename  VARCHAR(255),
  error     INT NULL
);

GRANT ALL ON statistics.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON covdb.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON holds.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON collectionagency.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON bookings.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON finespaid.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON notices.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON vendws.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON ERM.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON jobdb.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON symweblog.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
GRANT ALL ON quickdb.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';

-- urldb: the URL database that the URL checker daemon (urldb.local.URLDBChecker, through
-- urldb.URLDatabaseMySQL) works on: the URLs found in records (url, url_rec), each URL's check
-- (status: the worker that holds it, the response type and redirect location, when it was checked)
-- and the block patterns (block) with the URLs they block (url_block).
CREATE DATABASE IF NOT EXISTS urldb;
USE urldb;

CREATE TABLE IF NOT EXISTS url (
  id        INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  url       VARCHAR(1024) NOT NULL,
  inserted  TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS url_rec (
  url  INT NOT NULL,
  rec  VARCHAR(16) NOT NULL,
  PRIMARY KEY (url, rec)
);

CREATE TABLE IF NOT EXISTS status (
  url       INT NOT NULL PRIMARY KEY,
  worker    VARCHAR(64) NULL,
  response  INT NULL,
  location  VARCHAR(1024) NULL,
  checked   TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS block (
  id       INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  pattern  VARCHAR(1024) NOT NULL,
  changed  TINYINT(1) NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS url_block (
  url      INT NOT NULL,
  pattern  INT NOT NULL,
  PRIMARY KEY (url, pattern)
);

GRANT ALL ON urldb.* TO 'milsql'@'localhost', 'milsql'@'127.0.0.1', 'milsql'@'%';
