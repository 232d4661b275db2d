#!/usr/bin/env bash
# Starts the app the way it runs here: the backend stand-in (stubs/Backend.java) on 127.0.0.1,
# the app's routing_url setting pointed at it, and the app under Robolectric from its launcher
# screen. Prints what the screen shows and saves target/start-screen.png.
# Usage: bash start.sh [licence key]
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8787}
mkdir -p target
java stubs/Backend.java "$port" > target/backend.log 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null || true' EXIT
for _ in $(seq 100); do
    (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
    sleep 0.2
done
mvn -q -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.routingUrl="http://127.0.0.1:$port" -Dapp.key="${1:-}"
echo "-- backend stand-in --"
cat target/backend.log
