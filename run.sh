#!/usr/bin/env bash
# Builds the app, starts the stand-ins it needs (the tracking server, BlueCove's Bluetooth
# emulator and the GPS receiver on it), then the MIDlet in MicroEmulator's window.
#   ./run.sh            MicroEmulator's Swing window (org.microemu.app.Main); needs a display
#   ./run.sh headless   no window (org.microemu.app.Headless)
# Ports: TRACKING_PORT (8080), BT_PORT (the emulator's RMI registry, 8090).
set -e
cd "$(dirname "$0")"
TRACKING_PORT=${TRACKING_PORT:-8080}
BT_PORT=${BT_PORT:-8090}
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Dbluecove.emu.rmiRegistryPort=$BT_PORT"

trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CP" server.TrackingServer "$TRACKING_PORT" stubs/accounts.txt &
java -cp "$CP" com.intel.bluetooth.rmi.Server --port "$BT_PORT" &
sleep 2
java $BT -cp "$CP" gps.GpsReceiver stubs/route.txt &

MAIN=org.microemu.app.Main
[ "$1" = headless ] && MAIN="-Djava.awt.headless=true org.microemu.app.Headless"
java $BT -Dtracking.url="http://localhost:$TRACKING_PORT/device/cmd" -cp "$CP" \
  $MAIN --appclassloader system unnamed.TrackerMidlet
