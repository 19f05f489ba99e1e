#!/usr/bin/env bash
# Starts the app: its hosts, then ConnectActivity under Robolectric (StartApp), printing the text
# of the screen the user then sees. The whole run's log goes to target/start.log.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
"$root/scripts/hosts.sh"
cd "$root"
if mvn -B -q -Dstyle.color=never test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false >target/start.log 2>&1; then
    sed -n '/^=== The screen/,$p' target/start.log | sed 's/\x1b\[[0-9;]*m//g'
else
    tail -n 40 target/start.log
    exit 1
fi
