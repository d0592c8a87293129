#!/usr/bin/env bash
# Installs and starts MariaDB (Debian's mariadb-server) when needed, then creates the database and
# user that src/main/resources/db.json names, and the tables of src/main/resources/db/schema.sql.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS brivenor;
    CREATE USER IF NOT EXISTS 'brivenor'@'localhost' IDENTIFIED BY 'brivenor';
    GRANT ALL ON brivenor.* TO 'brivenor'@'localhost';"
mariadb brivenor < src/main/resources/db/schema.sql
