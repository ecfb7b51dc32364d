#!/usr/bin/env bash
# Starts the phone stand-in (stubs/com/sp/device/Phone.java): builds the project, then runs the H5 game shell
# under Robolectric on the SP backend stand-in (127.0.0.1:18765) and reads commands from standard input.
# Arguments name=value set the stand-in's config for the run (e.g. adult_verify=1).
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false -Dmaven.repo.local="${MAVEN_REPO:-$HOME/.m2/repository}" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/aar/monitor/classes.jar:target/aar/espresso-idling-resource/classes.jar" \
    com.sp.device.Phone "$@"
