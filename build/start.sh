#!/bin/bash
# The start: the app under Robolectric from its launcher activity, against the local server (stubs/server)
# with a data folder, driven by a file of user steps. Usage: build/start.sh STEPS_FILE [DATA_FOLDER]
set -euo pipefail
cd "$(dirname "$0")/.."
steps=$(realpath "$1"); data=$(realpath "${2:-stubs/server/data}")
[ -d target/aars ] || build/setup.sh
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$steps" -Dserver.data="$data" \
  -Dsurefire.printSummary=false
