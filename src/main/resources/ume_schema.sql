-- Tables and stored procedures that UMEdao calls, in MariaDB's dialect.
-- Entities are users, groups and roles (id type USER, GROUP or ROLE), each from a data source
-- (UME or LDAP). A NULL procedure parameter matches any value.

DROP TABLE IF EXISTS identy_rel;
DROP TABLE IF EXISTS user_info;
DROP TABLE IF EXISTS identy;

CREATE TABLE identy (
  identy_id VARCHAR(64) NOT NULL,
  id_type VARCHAR(16) NOT NULL,
  data_source VARCHAR(16) NOT NULL,
  description VARCHAR(255) NOT NULL DEFAULT '',
  created_by VARCHAR(64) NOT NULL DEFAULT '',
  PRIMARY KEY (identy_id, id_type)
);

-- General and account info of a user
CREATE TABLE user_info (
  identy_id VARCHAR(64) NOT NULL,
  id_type VARCHAR(16) NOT NULL DEFAULT 'USER',
  name VARCHAR(128) NOT NULL DEFAULT '',
  last_name VARCHAR(128) NOT NULL DEFAULT '',
  email VARCHAR(255) NOT NULL DEFAULT '',
  language VARCHAR(32) NOT NULL DEFAULT '',
  password VARCHAR(255),
  lock_acc TINYINT NOT NULL DEFAULT 0,
  lock_pass TINYINT NOT NULL DEFAULT 0,
  pass_change_req TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (identy_id, id_type),
  FOREIGN KEY (identy_id, id_type) REFERENCES identy (identy_id, id_type) ON DELETE CASCADE
);

-- A user or group holding a role, or a user belonging to a group (the parent)
CREATE TABLE identy_rel (
  identy_id VARCHAR(64) NOT NULL,
  id_type VARCHAR(16) NOT NULL,
  parent_id VARCHAR(64) NOT NULL,
  parent_type VARCHAR(16) NOT NULL,
  PRIMARY KEY (identy_id, id_type, parent_id, parent_type),
  FOREIGN KEY (identy_id, id_type) REFERENCES identy (identy_id, id_type) ON DELETE CASCADE,
  FOREIGN KEY (parent_id, parent_type) REFERENCES identy (identy_id, id_type) ON DELETE CASCADE
);

-- Users of a role: identy id, name, last name, data source
DROP PROCEDURE IF EXISTS pr_cons_user_rol;
CREATE PROCEDURE pr_cons_user_rol (p_role_id VARCHAR(64), p_id_type VARCHAR(16), p_data_source VARCHAR(16))
  SELECT i.identy_id, u.name, u.last_name, i.data_source
  FROM identy_rel r
  JOIN identy i ON i.identy_id = r.identy_id AND i.id_type = r.id_type
  LEFT JOIN user_info u ON u.identy_id = i.identy_id AND u.id_type = i.id_type
  WHERE r.parent_id = p_role_id AND r.parent_type = 'ROLE' AND r.id_type = 'USER'
    AND (p_id_type IS NULL OR i.id_type = p_id_type)
    AND (p_data_source IS NULL OR i.data_source = p_data_source)
  ORDER BY i.identy_id;

-- Groups of a role: group id, description, data source
DROP PROCEDURE IF EXISTS pr_cons_group_rol;
CREATE PROCEDURE pr_cons_group_rol (p_role_id VARCHAR(64), p_id_type VARCHAR(16), p_data_source VARCHAR(16))
  SELECT i.identy_id, i.description, i.data_source
  FROM identy_rel r
  JOIN identy i ON i.identy_id = r.identy_id AND i.id_type = r.id_type
  WHERE r.parent_id = p_role_id AND r.parent_type = 'ROLE' AND r.id_type = 'GROUP'
    AND (p_id_type IS NULL OR i.id_type = p_id_type)
    AND (p_data_source IS NULL OR i.data_source = p_data_source)
  ORDER BY i.identy_id;

-- Roles of a user: role id, description, data source
DROP PROCEDURE IF EXISTS pr_cons_roles_user;
CREATE PROCEDURE pr_cons_roles_user (p_user_id VARCHAR(64), p_id_type VARCHAR(16), p_data_source VARCHAR(16))
  SELECT i.identy_id, i.description, i.data_source
  FROM identy_rel r
  JOIN identy i ON i.identy_id = r.parent_id AND i.id_type = r.parent_type
  WHERE r.identy_id = p_user_id AND r.id_type = 'USER' AND r.parent_type = 'ROLE'
    AND (p_id_type IS NULL OR i.id_type = p_id_type)
    AND (p_data_source IS NULL OR i.data_source = p_data_source)
  ORDER BY i.identy_id;

-- Groups that an entity belongs to directly: group id, description, data source
DROP PROCEDURE IF EXISTS pr_cons_ent_direct_grp;
CREATE PROCEDURE pr_cons_ent_direct_grp (p_identy_id VARCHAR(64), p_id_type VARCHAR(16), p_group_id VARCHAR(64), p_data_source VARCHAR(16))
  SELECT i.identy_id, i.description, i.data_source
  FROM identy_rel r
  JOIN identy i ON i.identy_id = r.parent_id AND i.id_type = r.parent_type
  WHERE r.identy_id = p_identy_id AND r.parent_type = 'GROUP'
    AND (p_id_type IS NULL OR r.id_type = p_id_type)
    AND (p_group_id IS NULL OR i.identy_id = p_group_id)
    AND (p_data_source IS NULL OR i.data_source = p_data_source)
  ORDER BY i.identy_id;

-- Roles of a group: role id, description, data source
DROP PROCEDURE IF EXISTS pr_cons_roles_group;
CREATE PROCEDURE pr_cons_roles_group (p_group_id VARCHAR(64), p_id_type VARCHAR(16), p_data_source VARCHAR(16))
  SELECT i.identy_id, i.description, i.data_source
  FROM identy_rel r
  JOIN identy i ON i.identy_id = r.parent_id AND i.id_type = r.parent_type
  WHERE r.identy_id = p_group_id AND r.id_type = 'GROUP' AND r.parent_type = 'ROLE'
    AND (p_id_type IS NULL OR i.id_type = p_id_type)
    AND (p_data_source IS NULL OR i.data_source = p_data_source)
  ORDER BY i.identy_id;

-- Users of a group: identy id, name, last name, data source
DROP PROCEDURE IF EXISTS pr_cons_usr_grp;
CREATE PROCEDURE pr_cons_usr_grp (p_group_id VARCHAR(64), p_id_type VARCHAR(16), p_data_source VARCHAR(16))
  SELECT i.identy_id, u.name, u.last_name, i.data_source
  FROM identy_rel r
  JOIN identy i ON i.identy_id = r.identy_id AND i.id_type = r.id_type
  LEFT JOIN user_info u ON u.identy_id = i.identy_id AND u.id_type = i.id_type
  WHERE r.parent_id = p_group_id AND r.parent_type = 'GROUP' AND r.id_type = 'USER'
    AND (p_id_type IS NULL OR i.id_type = p_id_type)
    AND (p_data_source IS NULL OR i.data_source = p_data_source)
  ORDER BY i.identy_id;

-- One user by id, id type and data source: the 13 user columns
DROP PROCEDURE IF EXISTS pr_cons_gen_user_info_exact;
CREATE PROCEDURE pr_cons_gen_user_info_exact (p_identy_id VARCHAR(64), p_id_type VARCHAR(16), p_data_source VARCHAR(16))
  SELECT i.identy_id, i.id_type, i.data_source, i.description, u.name, u.last_name, u.email,
         u.language, u.password, u.lock_acc, u.lock_pass, u.pass_change_req, i.created_by
  FROM identy i
  JOIN user_info u ON u.identy_id = i.identy_id AND u.id_type = i.id_type
  WHERE i.identy_id = p_identy_id
    AND (p_id_type IS NULL OR i.id_type = p_id_type)
    AND (p_data_source IS NULL OR i.data_source = p_data_source);

-- Entities whose id matches a LIKE pattern: identy id, id type, data source, description
DROP PROCEDURE IF EXISTS pr_cons_identies;
CREATE PROCEDURE pr_cons_identies (p_identy_id VARCHAR(64), p_id_type VARCHAR(16), p_data_source VARCHAR(16), p_description VARCHAR(255))
  SELECT identy_id, id_type, data_source, description
  FROM identy
  WHERE identy_id LIKE p_identy_id
    AND (p_id_type IS NULL OR id_type = p_id_type)
    AND (p_data_source IS NULL OR data_source = p_data_source)
    AND (p_description IS NULL OR description LIKE p_description)
  ORDER BY identy_id;

-- The user whose id and password match: the 13 user columns
DROP PROCEDURE IF EXISTS pr_cons_user;
CREATE PROCEDURE pr_cons_user (p_identy_id VARCHAR(64), p_password VARCHAR(255))
  SELECT i.identy_id, i.id_type, i.data_source, i.description, u.name, u.last_name, u.email,
         u.language, u.password, u.lock_acc, u.lock_pass, u.pass_change_req, i.created_by
  FROM identy i
  JOIN user_info u ON u.identy_id = i.identy_id AND u.id_type = i.id_type
  WHERE i.identy_id = p_identy_id AND u.password = p_password;

-- Updates a user's general info
DROP PROCEDURE IF EXISTS pr_updt_gen_user_info;
CREATE PROCEDURE pr_updt_gen_user_info (p_identy_id VARCHAR(64), p_id_type VARCHAR(16), p_name VARCHAR(128), p_last_name VARCHAR(128), p_email VARCHAR(255), p_language VARCHAR(32), p_created_by VARCHAR(64))
  UPDATE identy i
  JOIN user_info u ON u.identy_id = i.identy_id AND u.id_type = i.id_type
  SET u.name = p_name, u.last_name = p_last_name, u.email = p_email, u.language = p_language,
      i.created_by = p_created_by
  WHERE i.identy_id = p_identy_id AND i.id_type = p_id_type;

-- Updates a user's account info; the password only when p_pass_change is 1
DROP PROCEDURE IF EXISTS pr_updt_acc_user_info;
CREATE PROCEDURE pr_updt_acc_user_info (p_identy_id VARCHAR(64), p_id_type VARCHAR(16), p_password VARCHAR(255), p_lock_acc TINYINT, p_lock_pass TINYINT, p_pass_change_req TINYINT, p_pass_change TINYINT, p_created_by VARCHAR(64))
  UPDATE identy i
  JOIN user_info u ON u.identy_id = i.identy_id AND u.id_type = i.id_type
  SET u.password = IF(p_pass_change = 1, p_password, u.password), u.lock_acc = p_lock_acc,
      u.lock_pass = p_lock_pass, u.pass_change_req = p_pass_change_req, i.created_by = p_created_by
  WHERE i.identy_id = p_identy_id AND i.id_type = p_id_type;

-- Entities by exact id, id type and data source: identy id, id type, data source, description
DROP PROCEDURE IF EXISTS pr_cons_identies_exact;
CREATE PROCEDURE pr_cons_identies_exact (p_identy_id VARCHAR(64), p_id_type VARCHAR(16), p_data_source VARCHAR(16))
  SELECT identy_id, id_type, data_source, description
  FROM identy
  WHERE identy_id = p_identy_id
    AND (p_id_type IS NULL OR id_type = p_id_type)
    AND (p_data_source IS NULL OR data_source = p_data_source)
  ORDER BY identy_id;
