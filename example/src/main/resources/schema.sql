create sequence CATEGORY_SEQ start with 100;
-- H2 checks NOT NULL before its triggers run: the id is nullable and unique
create table EX_CATEGORY (ID integer unique, VERSION integer, NAME varchar(50), PARENT_ID integer, DETAILS clob);
create trigger EX_CATEGORY_ID before insert on EX_CATEGORY for each row call 'es.ralranor.example.Category$IdTrigger';
