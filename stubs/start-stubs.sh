#!/bin/bash
# Starts the outside world of the player on this machine (run as root; safe to run again):
# - the real RabbitMQ broker (Debian rabbitmq-server), TLS on 127.0.0.1:5671 and plain on 5672,
#   user "player" with DefaultConfig's password, topic exchange "adserver";
# - STAND-IN backend REST server (stubs/src/main/java/com/torsara/stubs/BackendServer.java): a
#   static HTTPS file server on 127.0.0.1:443 serving stubs/backend/;
# - a self-signed certificate for the backend and broker host names, a JVM truststore for it and
#   a JVM hosts file pointing those names at 127.0.0.1.
# Prints the JVM options a run needs, and writes them to stubs/out/jvm.options.
set -euo pipefail

STUBS="$(cd "$(dirname "$0")" && pwd)"
ROOT="$(dirname "$STUBS")"
OUT="$STUBS/out"
TLS_DIR=/etc/rabbitmq/stubs-tls
STORE_PASS=changeit
HOSTS="api.example dev-api.example staging-api.example broker.example dev-broker.example localhost"
mkdir -p "$OUT" "$STUBS/backend"
log() { echo "[start-stubs] $*" >&2; }

# --- certificate, truststore, hosts file ---------------------------------------------------
if [ ! -f "$OUT/server.p12" ]; then
    log "Making a self-signed CA and server certificate."
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=Torsara stub CA" \
        -keyout "$OUT/ca.key" -out "$OUT/ca.crt" 2>/dev/null
    openssl req -newkey rsa:2048 -nodes -subj "/CN=api.example" \
        -keyout "$OUT/server.key" -out "$OUT/server.csr" 2>/dev/null
    san="subjectAltName=IP:127.0.0.1"
    for h in $HOSTS; do san="$san,DNS:$h"; done
    echo "$san" > "$OUT/server.ext"
    openssl x509 -req -days 3650 -in "$OUT/server.csr" -CA "$OUT/ca.crt" -CAkey "$OUT/ca.key" \
        -CAcreateserial -extfile "$OUT/server.ext" -out "$OUT/server.crt" 2>/dev/null
    rm -f "$OUT/truststore.p12"
    openssl pkcs12 -export -in "$OUT/server.crt" -inkey "$OUT/server.key" -name backend \
        -passout "pass:$STORE_PASS" -out "$OUT/server.p12"
fi
if [ ! -f "$OUT/truststore.p12" ]; then
    keytool -importcert -noprompt -alias torsara-stub-ca -file "$OUT/ca.crt" \
        -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass "$STORE_PASS" >/dev/null
fi
echo "127.0.0.1 $HOSTS" > "$OUT/hosts"

# --- RabbitMQ ---------------------------------------------------------------------------------
if ! command -v rabbitmq-server >/dev/null; then
    log "Installing rabbitmq-server."
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq rabbitmq-server >/dev/null
fi

restart=no
mkdir -p "$TLS_DIR"
cmp -s "$OUT/server.crt" "$TLS_DIR/server.crt" || restart=yes
cp "$OUT/ca.crt" "$OUT/server.crt" "$OUT/server.key" "$TLS_DIR/"
chown -R rabbitmq:rabbitmq "$TLS_DIR"
chmod 600 "$TLS_DIR/server.key"
cat > "$OUT/rabbitmq.conf" <<EOF
listeners.tcp.default = 127.0.0.1:5672
listeners.ssl.default = 127.0.0.1:5671
ssl_options.cacertfile = $TLS_DIR/ca.crt
ssl_options.certfile = $TLS_DIR/server.crt
ssl_options.keyfile = $TLS_DIR/server.key
ssl_options.verify = verify_none
ssl_options.fail_if_no_peer_cert = false
EOF

if ! cmp -s "$OUT/rabbitmq.conf" /etc/rabbitmq/rabbitmq.conf; then
    cp "$OUT/rabbitmq.conf" /etc/rabbitmq/rabbitmq.conf
    restart=yes
fi
if rabbitmq-diagnostics -q ping >/dev/null 2>&1; then
    if [ "$restart" = yes ]; then
        log "Stopping RabbitMQ to apply its new configuration."
        rabbitmqctl -q stop >/dev/null 2>&1 || true
        sleep 2
    fi
else
    restart=yes
fi
if [ "$restart" = yes ]; then
    log "Starting RabbitMQ."
    rabbitmq-server -detached >/dev/null 2>&1 || true
fi
for i in $(seq 1 60); do
    rabbitmq-diagnostics -q check_port_listener 5671 >/dev/null 2>&1 && break
    [ "$i" = 60 ] && { log "RabbitMQ did not start; see /var/log/rabbitmq/"; exit 1; }
    sleep 2
done

PASSWORD="$(sed -n 's/.*"rabbit_password", *"\([^"]*\)".*/\1/p' \
    "$ROOT/src/main/java/com/torsara/player/util/configuration/configs/DefaultConfig.java")"
if ! rabbitmqctl -q list_users | awk '{print $1}' | grep -qx player; then
    rabbitmqctl -q add_user player "$PASSWORD" >/dev/null
else
    rabbitmqctl -q change_password player "$PASSWORD" >/dev/null
fi
rabbitmqctl -q set_permissions -p / player ".*" ".*" ".*" >/dev/null
# On standard input (no file argument; 3.10 refuses "-"), since the broker's own user may not read
# this checkout. That import ends on its own, so wait for the exchange.
rabbitmqctl -q import_definitions --format json >/dev/null <<EOF
{"exchanges": [{"name": "adserver", "vhost": "/", "type": "topic", "durable": true,
                "auto_delete": false, "internal": false, "arguments": {}}]}
EOF
for i in $(seq 1 30); do
    rabbitmqctl -q list_exchanges name | grep -qx adserver && break
    [ "$i" = 30 ] && { log "The adserver exchange was not made."; exit 1; }
    sleep 1
done

# --- backend stand-in ---------------------------------------------------------------------------
# The app packages that the stand-in's schedule names are built from the compiled example apps.
if [ -d "$ROOT/target/classes/com/torsara/apps/example" ]; then
    sh "$STUBS/backend/make-apps.sh" "$ROOT/target/classes" >&2
fi
if [ -f "$OUT/backend.pid" ] && kill -0 "$(cat "$OUT/backend.pid")" 2>/dev/null; then
    log "Backend stand-in already running (pid $(cat "$OUT/backend.pid"))."
else
    rm -rf "$OUT/classes"
    javac -nowarn -d "$OUT/classes" "$STUBS/src/main/java/com/torsara/stubs/BackendServer.java"
    nohup java -cp "$OUT/classes" com.torsara.stubs.BackendServer "$STUBS/backend" "$OUT/server.p12" \
        "$STORE_PASS" 443 > "$OUT/backend.log" 2>&1 &
    echo $! > "$OUT/backend.pid"
    for i in $(seq 1 30); do
        grep -q "serving" "$OUT/backend.log" && break
        kill -0 "$(cat "$OUT/backend.pid")" 2>/dev/null || { cat "$OUT/backend.log" >&2; exit 1; }
        sleep 0.5
    done
    log "Backend stand-in started (pid $(cat "$OUT/backend.pid"), log $OUT/backend.log)."
fi

OPTS="-Djdk.net.hosts.file=$OUT/hosts -Djavax.net.ssl.trustStore=$OUT/truststore.p12 -Djavax.net.ssl.trustStorePassword=$STORE_PASS"
echo "$OPTS" > "$OUT/jvm.options"
echo "$OPTS"
