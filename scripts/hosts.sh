#!/usr/bin/env bash
# Installs what a new machine lacks and starts the app's hosts: PostgreSQL (Debian's) and
# parse-server (npm, server/) on port 1337 unless they run, and the media server's stand-in
# (stubs/media_server.py) on port 8765 serving target/media, where the tests make their folders.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
media=$root/target/media
logs=$root/target/hosts
mkdir -p "$media" "$logs"

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v pg_ctlcluster >/dev/null || need+=(postgresql)
command -v node >/dev/null || need+=(nodejs npm)
command -v python3 >/dev/null || need+=(python3)
command -v curl >/dev/null || need+=(curl)
for attempt in 1 2 3; do
    [ ${#need[@]} -eq 0 ] && break
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}" && break
    [ "$attempt" = 3 ] && exit 1
    sleep 5
done

# PostgreSQL: the first cluster, made if there is none, with the server's role and database.
read -r version cluster _ < <(pg_lsclusters -h | head -n 1) || true
if [ -z "${version:-}" ]; then
    version=$(ls /usr/lib/postgresql | sort -n | tail -n 1) cluster=main
    pg_createcluster "$version" "$cluster"
fi
pg_lsclusters -h | grep -q "^$version *$cluster .* online" || pg_ctlcluster "$version" "$cluster" start
sql() { su postgres -c "psql -qtAc \"$1\""; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname='shiamedia'")" = 1 ] ||
    sql "CREATE ROLE shiamedia LOGIN PASSWORD 'shiamedia'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname='shiamedia'")" = 1 ] ||
    su postgres -c "createdb -O shiamedia shiamedia"

wait_for() { # $1 url, $2 name, $3 log
    for _ in $(seq 1 120); do
        curl -sf -o /dev/null "$1" && return 0
        sleep 0.5
    done
    echo "$2 did not start; see $3" >&2
    cat "$3" >&2
    return 1
}

if ! curl -sf -o /dev/null http://localhost:1337/parse/health; then
    for attempt in 1 2 3; do
        [ -x "$root/server/node_modules/.bin/parse-server" ] && break
        (cd "$root/server" && npm ci --no-audit --no-fund --fetch-retries=5) || sleep 5
    done
    (cd "$root/server" && nohup node_modules/.bin/parse-server config.json >"$logs/parse-server.log" 2>&1 &)
    wait_for http://localhost:1337/parse/health parse-server "$logs/parse-server.log"
fi

# Started afresh each time, so that it serves this checkout's folder.
pkill -f "stubs/media_server.py" && sleep 0.5 || true
nohup python3 "$root/stubs/media_server.py" "$media" 8765 >"$logs/media-server.log" 2>&1 &
wait_for "http://localhost:8765/index.php?dir=" "media server" "$logs/media-server.log"
echo "hosts up: parse-server http://localhost:1337/parse, media server http://localhost:8765/ ($media)"
