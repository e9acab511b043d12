-- The sample library of the data service's database, the same as the central-server stand-in's
-- (stubs/src/main/resources/centralserver/data.txt).
-- Apply after the schema:  psql -h 127.0.0.1 -U postgres -d taltalix -f src/main/resources/sql/dataservice-data.sql
SET client_min_messages = warning;
