#!/bin/sh
# Starts the app the way a phone would, in Robolectric: ./start.sh [activity class of the manifest]
cd "$(dirname "$0")" && mvn -q -B package -DskipTests || exit 1
for c in mail139.launcher.application.MailLauncherApplication "${1:-mail139.launcher.ui.activitys.SplashActivity}"; do
  [ -f "app/target/classes/$(echo "$c" | tr . /).class" ] || {
    echo "cannot start: $c is not in the build yet (README: files left out)"; exit 1; }
done
mvn -q -B package -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.activity="${1:-}"
