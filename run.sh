#!/usr/bin/env bash
# Starts the runner in its host (Robolectric): the host creates RunnerApplication from the manifest.
set -eu
cd "$(dirname "$0")"
mvn -q -B test-compile
gen=target/android
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat $gen/classpath.txt):$gen/monitor/classes.jar:$gen/config" \
  com.renrivik.host.Launcher "$@"
