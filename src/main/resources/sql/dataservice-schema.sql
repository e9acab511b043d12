-- PostgreSQL schema of the data service (DataServiceApp): the tables of the entities that the
-- services' Hibernate mappings (*.hbm.xml beside the entity classes) name. Each run drops and
-- makes them anew; dataservice-data.sql then fills them with the sample library.
-- Apply:  psql -h 127.0.0.1 -U postgres -d taltalix -f src/main/resources/sql/dataservice-schema.sql
SET client_min_messages = warning;
