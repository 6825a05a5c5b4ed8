#!/bin/sh
# Backend stand-in data: builds the two app packages that the stand-in's schedule
# (v1/appframework/appinstances/byvenue) names, apps/SampleApp.jar and apps/SampleApp2.jar,
# from the compiled example apps. The packages are built, never committed.
# Usage: stubs/backend/make-apps.sh [compiled classes folder, default target/classes]
set -e
here=$(cd "$(dirname "$0")" && pwd)
classes=${1:-$here/../../target/classes}
cd "$classes"
mkdir -p "$here/apps"
jar cf "$here/apps/SampleApp.jar" com/torsara/apps/example/SampleApp.class com/torsara/apps/example/SampleScreen*.class
jar cf "$here/apps/SampleApp2.jar" com/torsara/apps/example/SampleApp2.class com/torsara/apps/example/ListScreen*.class
echo "App packages written to $here/apps"
