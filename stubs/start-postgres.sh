#!/usr/bin/env bash
# Stand-in for the host's database server: unless a PostgreSQL server already answers at the address
# in stubs/host.properties (db.host, db.port), starts a throwaway cluster there, on loopback only,
# in a temporary folder, with trust authentication for db.user. Installs Debian's postgresql if missing.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
setting() { sed -n "s/^$1=//p" "$here/host.properties"; }
host=$(setting db.host)
port=$(setting db.port)
user=$(setting db.user)

bin=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1 || true)
if [ -z "$bin" ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
  bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
fi
if "$bin/pg_isready" -q -h "$host" -p "$port"; then
  exit 0
fi

dir=$(mktemp -d /tmp/dcm-workflow-pg.XXXXXX)
cd "$dir"
run() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
if [ "$(id -u)" = 0 ]; then chown postgres "$dir"; fi
run "$bin/initdb" -D "$dir/data" -U "$user" -A trust >/dev/null
run "$bin/pg_ctl" -D "$dir/data" -l "$dir/log" -w -o "-c listen_addresses=$host -p $port -k $dir" start >/dev/null
echo "PostgreSQL started at $host:$port in $dir"
