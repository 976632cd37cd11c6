#!/usr/bin/env bash
# Installs MariaDB (Debian's mariadb-server) when missing, starts it, and creates
# the appdte database and user, and loads db/schema.sql (which keeps existing data).
# Database, user and password are read from src/main/resources/config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
prop() { grep "^$1=" src/main/resources/config.properties | cut -d= -f2-; }
DB=$(prop db.url | sed 's#.*/##; s#?.*##')
USER=$(prop db.user)
PASS=$(prop db.password)

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -q
    apt-get install -y -q mariadb-server
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mariadbd-safe --user=mysql >/dev/null 2>&1 &)
    for _ in $(seq 1 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS \`$DB\` CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS '$USER'@'localhost' IDENTIFIED BY '$PASS';
  GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$USER'@'localhost'; FLUSH PRIVILEGES;"
mariadb "$DB" < db/schema.sql
echo "MariaDB ready: database $DB, user $USER"
