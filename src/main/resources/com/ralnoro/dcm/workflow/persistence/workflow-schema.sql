-- Workflow records for PostgreSQL. The host runs this script at each start, so it begins afresh.
DROP TABLE IF EXISTS workflow_object_state, workflow_defined_state, workflow_status, workflow_property,
  workflow_task, workflow_instance, workflow_template, workflow_object_type CASCADE;
DROP SEQUENCE IF EXISTS workflow_process_seq;

-- Instances and tasks share one key space: statuses and properties refer to either by that key.
CREATE SEQUENCE workflow_process_seq;

CREATE TABLE workflow_object_type (
  workflow_object_type_sk BIGSERIAL PRIMARY KEY,
  object_type_nm VARCHAR(100) NOT NULL UNIQUE
);

CREATE TABLE workflow_template (
  workflow_template_sk BIGSERIAL PRIMARY KEY,
  template_nm VARCHAR(255) NOT NULL,
  workflow_template_id VARCHAR(100),
  workflow_object_type_sk BIGINT NOT NULL REFERENCES workflow_object_type,
  workflow_type VARCHAR(40),
  approval_tasks VARCHAR(2000),
  active_flg BOOLEAN NOT NULL,
  default_flg BOOLEAN NOT NULL
);

CREATE TABLE workflow_instance (
  workflow_instance_sk BIGINT PRIMARY KEY DEFAULT nextval('workflow_process_seq'),
  workflow_template_sk BIGINT NOT NULL REFERENCES workflow_template,
  workflow_object_type_sk BIGINT NOT NULL REFERENCES workflow_object_type,
  instance_nm VARCHAR(255),
  workflow_template_id VARCHAR(100),
  workflow_instance_id VARCHAR(100) NOT NULL,
  app_instance_id VARCHAR(255),
  object_id VARCHAR(100),
  version_id VARCHAR(100),
  comments_id VARCHAR(100),
  description VARCHAR(2000),
  active_flg BOOLEAN NOT NULL
);

CREATE TABLE workflow_task (
  workflow_task_sk BIGINT PRIMARY KEY DEFAULT nextval('workflow_process_seq'),
  workflow_instance_sk BIGINT NOT NULL REFERENCES workflow_instance,
  task_nm VARCHAR(255),
  workflow_task_id VARCHAR(100) NOT NULL
);

-- workflow_process_sk is the key of an instance or of a task.
CREATE TABLE workflow_property (
  workflow_property_sk BIGSERIAL PRIMARY KEY,
  workflow_process_sk BIGINT NOT NULL,
  property_key VARCHAR(255) NOT NULL,
  property_value VARCHAR(2000),
  created_dttm TIMESTAMP,
  created_by VARCHAR(255),
  active_flg BOOLEAN NOT NULL
);

CREATE TABLE workflow_status (
  workflow_status_sk BIGSERIAL PRIMARY KEY,
  workflow_process_sk BIGINT NOT NULL,
  status_nm VARCHAR(100) NOT NULL,
  status_message VARCHAR(2000),
  status_owner VARCHAR(255),
  creation_dttm TIMESTAMP,
  active_flg BOOLEAN NOT NULL
);

CREATE TABLE workflow_defined_state (
  workflow_defined_state_sk BIGSERIAL PRIMARY KEY,
  defined_state_nm VARCHAR(100) NOT NULL UNIQUE
);

CREATE TABLE workflow_object_state (
  workflow_object_state_sk BIGSERIAL PRIMARY KEY,
  workflow_instance_sk BIGINT NOT NULL REFERENCES workflow_instance,
  workflow_defined_state_sk BIGINT NOT NULL REFERENCES workflow_defined_state,
  state_active_flg BOOLEAN NOT NULL,
  state_owner VARCHAR(255),
  state_dttm TIMESTAMP
);

INSERT INTO workflow_object_type (object_type_nm) VALUES ('MM_PROJECT'), ('BRM_RULEFLOW');
INSERT INTO workflow_defined_state (defined_state_nm) VALUES ('APPROVED');
