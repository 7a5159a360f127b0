#!/usr/bin/env bash
# Builds both plug-ins and the stand-in server, then starts the server with both plug-ins in run/,
# which it sets up on first use and keeps across starts (config.yml files and stored data stay).
set -e
cd "$(dirname "$0")"
mvn -q -B -DskipTests package
mkdir -p run/plugins run/libs
cp 001_chatactions/target/ChatActions.jar 002_warn/target/Warn.jar run/plugins/
# Warn's default h2dbDownload (file:libs/h2-1.4.200.jar) points here.
cp -n 002_warn/target/libs/h2-1.4.200.jar run/libs/
cd run
exec java -Xshare:off -Dfile.encoding=UTF-8 --add-opens java.base/java.net=ALL-UNNAMED -Djava.system.class.loader=org.bukkit.ServerClassLoader \
	-cp "../stubs/target/stubs.jar:../stubs/target/lib/*" org.bukkit.Server
