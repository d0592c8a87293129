DELETE FROM site_info;
DELETE FROM system_parameter;
DELETE FROM page_template;
DELETE FROM quartz_info;
INSERT INTO site_info (id, name, tag, type, api_token, isDelete) VALUES
    (1, '主站', 'main', 2, NULL, 0), (2, '分站', 'other', 2, 'other-token', 0), (3, '已删除', 'gone', 2, NULL, 1);
INSERT INTO system_parameter (name, value, siteId) VALUES
    ('shared', '{"a":1}', '0'), ('mine', 'm', '2,1'), ('theirs', 't', '2'), ('empty', '', '1');
INSERT INTO page_template (id, name, content, siteId) VALUES
    (1, 'index', '&lt;h1&gt;主页&lt;/h1&gt;', '1'), (2, '/common/head', 'head', '0'), (3, 'theirs', 'x', '2'), (4, 'news', 'old', '1,2');
INSERT INTO quartz_info (name, groupName, siteId, status) VALUES
    ('mineJob', 'g', '1', 0), ('sharedJob', 'g', '0', 0), ('stoppedJob', 'g', '1', 1), ('theirJob', 'g', '2', 0);
