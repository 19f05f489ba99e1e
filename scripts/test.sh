#!/usr/bin/env bash
# Builds the app and runs its tests on a clean checkout: starts the hosts the tests need, then Maven.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
"$root/scripts/hosts.sh"
cd "$root"
mvn -B test "$@"
