#!/bin/bash
# The README's start command: builds the app, starts the PIN mailer stand-in on this machine's
# loopback, and starts the app under Robolectric through src/launcher (its screens are printed,
# with pictures in target/screens).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -Dstyle.color=never test-compile
java stubs/pinmailer/PinMailer.java target/pinmailer/server.jks target/pinmailer/outbox &
MAILER=$!
trap 'kill $MAILER 2>/dev/null' EXIT
mvn -B -Dstyle.color=never test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false | grep -vE '^\[INFO\]|^$'
