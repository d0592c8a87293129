CREATE TABLE IF NOT EXISTS site_info (
    id         INT PRIMARY KEY AUTO_INCREMENT,
    name       VARCHAR(100) NOT NULL,
    tag        VARCHAR(50)  NOT NULL,
    url        VARCHAR(255),
    localPath  VARCHAR(255),
    elTag      VARCHAR(50),
    type       INT          NOT NULL DEFAULT 0,
    run_ing    TEXT,
    api_token  VARCHAR(100),
    createTime DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    isDelete   TINYINT      NOT NULL DEFAULT 0
);

-- siteId: comma list of site ids, 0 for all sites
CREATE TABLE IF NOT EXISTS system_parameter (
    id       INT PRIMARY KEY AUTO_INCREMENT,
    name     VARCHAR(100) NOT NULL,
    value    TEXT,
    siteId   VARCHAR(255) NOT NULL DEFAULT '0',
    isDelete TINYINT      NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS page_template (
    id         INT PRIMARY KEY AUTO_INCREMENT,
    name       VARCHAR(255) NOT NULL,
    content    MEDIUMTEXT,
    siteId     VARCHAR(255) NOT NULL DEFAULT '0',
    parent     INT          NOT NULL DEFAULT 0,
    createTime DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    isDelete   TINYINT      NOT NULL DEFAULT 0
);

-- status 0: to be started
CREATE TABLE IF NOT EXISTS quartz_info (
    id         INT PRIMARY KEY AUTO_INCREMENT,
    name       VARCHAR(100) NOT NULL,
    groupName  VARCHAR(100),
    siteId     VARCHAR(255) NOT NULL DEFAULT '0',
    status     INT          NOT NULL DEFAULT 0,
    createTime DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP,
    isDelete   TINYINT      NOT NULL DEFAULT 0
);
