/*
 * Stand-in for the reader vendor's device-protocol JavaScript SDK (not in the repo): the page that
 * app.pos.bridge.PosTerminal runs in a hidden WebView (app.jsbridge.JsBridgeManager). It turns the
 * SDK's commands into frames for the card reader and the reader's frames into the JSON responses the
 * drivers read. Written from the calls of PosTerminal and the smit drivers; the wire format to the
 * reader is this stand-in's own. Plain ES5, for a WebView or any JavaScript engine.
 *
 * Bridge (the JsBridge stand-in): Java calls bridgeReceive(handlerName, data, callbackId) and
 * bridgeResponse(callbackId, data); the page calls JsBridge.send(handlerName, data, callbackId) and
 * JsBridge.respond(callbackId, data). Handlers:
 *   Init         {"version","pos_type","init_level"} (ProtocolCodec.buildInitFrame): logged, no answer.
 *   Start        the handshake: answers with the handshake frame for the reader.
 *   Exec         {"cmd":id,"data":"its JSON parameters"} (ProtocolCodec.buildFrame): answers with the
 *                frame for the reader, or with {"status":"01"} for a command this page does not carry.
 *   MsgFromJava  a frame from the reader, as hex: answers with the JSON response, {"status":"0"} for
 *                a handshake done; after a card read it sounds "Buzzer" (the status as a number:
 *                0 read, 146 timed out).
 *   The page logs through "LOG".
 *
 * Wire format, both ways: 02 00 LL LL payload X 40, LL the payload's length (big-endian), X the XOR of
 * the length bytes and the payload (the frames app.framing reassembles). Payload: the command (2 bytes:
 * PosTerminal's command id, 0001 the handshake), in a response then the status (1 byte: 00 done,
 * 01 refused, 92 timed out, 99 cancelled on the reader), then fields: tag (1 byte), length (2 bytes),
 * value. Tags, text in ASCII:
 *   01 PAN  02 track 1  03 track 2  04 track 3  05 expiry (YYMM)  06 card sequence number
 *   07 chip data (field 55, BER-TLV)  08 card kind (01 magnetic stripe, 02 chip, 04 contactless)
 *   09 serial  0A firmware version  0B hardware version  0C model
 *   0D key  0E check value  0F key type (11 track, 12 PIN, 13 MAC)
 *   10 data  11 result (MAC, PIN block, encrypted serial)  12 amount (n12, BCD)
 *   13 date and time (yyyyMMddHHmmss, BCD)  14 timeout (seconds, 2 bytes)  15 PIN length
 *   16 EMV parameters (BER-TLV; in a read request the tags alone)
 * Commands: 0001 handshake, 4016/4015 read/write EMV parameters, 222B serial, 2253 versions,
 * 2263 card read, 5012 encrypted serial, 2234 PIN, 2252 cancel, 2267 master key, 2238 working key,
 * 2237 MAC.
 */
(function (global) {
    var requests = {};
    var responses = {};

    function hex2(n) {
        return (n < 16 ? '0' : '') + n.toString(16).toUpperCase();
    }

    function toHex(bytes) {
        var s = '';
        for (var i = 0; i < bytes.length; i++) s += hex2(bytes[i]);
        return s;
    }

    function fromHex(s) {
        var out = [];
        for (var i = 0; i + 1 < s.length; i += 2) out.push(parseInt(s.substr(i, 2), 16));
        return out;
    }

    function ascii(s) {
        var out = [];
        for (var i = 0; i < s.length; i++) out.push(s.charCodeAt(i) & 0xFF);
        return out;
    }

    function text(bytes) {
        return bytes ? String.fromCharCode.apply(null, bytes) : '';
    }

    function tagBytes(tag) {
        var s = tag.toString(16);
        return fromHex(s.length % 2 ? '0' + s : s);
    }

    function field(tag, value) {
        return [tag, value.length >> 8, value.length & 0xFF].concat(value);
    }

    function frame(cmd, fields) {
        var body = [0, 0, cmd >> 8, cmd & 0xFF], x = 0, i;
        for (i = 0; i < fields.length; i++) body = body.concat(fields[i]);
        body[0] = (body.length - 2) >> 8;
        body[1] = (body.length - 2) & 0xFF;
        for (i = 0; i < body.length; i++) x ^= body[i];
        return toHex([0x02, 0x00].concat(body, [x, 0x40]));
    }

    /** A reader's frame: {cmd, status, fields by tag}, or null when it is not whole. */
    function parse(hexFrame) {
        var b = fromHex(hexFrame), len = (b[2] << 8) | b[3], x = 0, i, n;
        for (i = 2; i < 4 + len; i++) x ^= b[i];
        if (b[0] !== 0x02 || b.length !== len + 6 || x !== b[len + 4] || b[len + 5] !== 0x40) return null;
        var msg = {cmd: (b[4] << 8) | b[5], status: hex2(b[6]), fields: {}};
        for (i = 7; i + 3 <= 4 + len; i += 3 + n) {
            n = (b[i + 1] << 8) | b[i + 2];
            msg.fields[b[i]] = b.slice(i + 3, i + 3 + n);
        }
        return msg;
    }

    /** BER-TLV as [{tag, value}], hex. */
    function tlvList(bytes) {
        var list = [], i = 0, tag, n, k;
        while (i < bytes.length) {
            tag = i;
            if ((bytes[i++] & 0x1F) === 0x1F) {
                while (bytes[i++] & 0x80) {}
            }
            tag = toHex(bytes.slice(tag, i));
            n = bytes[i++];
            if (n & 0x80) {
                for (k = n & 0x7F, n = 0; k > 0; k--) n = (n << 8) | bytes[i++];
            }
            list.push({tag: tag, value: toHex(bytes.slice(i, i + n))});
            i += n;
        }
        return list;
    }

    function bcd(digits, width) {
        while (digits.length < width) digits = '0' + digits;
        return fromHex(digits);
    }

    function seconds(s) {
        return [s >> 8, s & 0xFF];
    }

    function log(s) {
        JsBridge.send('LOG', String(s), '');
    }

    requests[0x4016] = function (p) {
        var tags = [];
        for (var i = 0; i < p.length; i++) tags = tags.concat(tagBytes(p[i].tag));
        return [field(0x16, tags)];
    };
    requests[0x4015] = function (p) {
        var tlv = [];
        for (var i = 0; i < p.length; i++) tlv = tlv.concat(tagBytes(p[i].tag), [p[i].length], fromHex(p[i].value));
        return [field(0x16, tlv)];
    };
    requests[0x222B] = requests[0x2253] = requests[0x2252] = function () {
        return [];
    };
    requests[0x2263] = function (p) {
        return [field(0x12, bcd(String(Math.round(p.amount * 100)), 12)), field(0x13, fromHex(p.trade_time)),
            field(0x14, seconds(p.timeout))];
    };
    requests[0x5012] = function (p) {
        return [field(0x09, ascii(p.device_sn))];
    };
    requests[0x2234] = function (p) {
        return [field(0x01, ascii(p.pan)), field(0x14, seconds(p.timeout))];
    };
    requests[0x2267] = function (p) {
        return [field(0x0D, fromHex(p.mainKey))];
    };
    requests[0x2238] = function (p) {
        return [field(0x0F, [p.key_type]), field(0x0D, fromHex(p.wkey)), field(0x0E, fromHex(p.wkey_checksum))];
    };
    requests[0x2237] = function (p) {
        return [field(0x10, fromHex(p.block_data))];
    };

    responses[0x4016] = function (f, r) {
        r.data = toHex(f[0x16] || []);
    };
    responses[0x222B] = function (f, r) {
        r.device_sn = r.sn = text(f[0x09]);
    };
    responses[0x2253] = function (f, r) {
        r.fw_version = r.app_version = text(f[0x0A]);
        r.hw_version = text(f[0x0B]);
        r.pos_type = text(f[0x0C]);
    };
    responses[0x2263] = function (f, r) {
        var chip = f[0x07] || [];
        r.card_tag = f[0x08] ? f[0x08][0] : 0;
        r.PAN = text(f[0x01]);
        r.track1 = text(f[0x02]);
        r.track2 = text(f[0x03]);
        r.track3 = text(f[0x04]);
        r.expired_date = text(f[0x05]);
        r.card_seq_No = text(f[0x06]);
        r.field_data = toHex(chip);
        r.data = tlvList(chip);
    };
    responses[0x5012] = function (f, r) {
        r.encrypted_sn = toHex(f[0x11] || []);
    };
    responses[0x2234] = function (f, r) {
        r.pin_block = toHex(f[0x11] || []);
        r.psw_len = f[0x15] ? f[0x15][0] : 0;
    };
    responses[0x2238] = function (f, r) {
        r.key_type = f[0x0F] ? f[0x0F][0] : 0;
    };
    responses[0x2237] = function (f, r) {
        r.MAC = toHex(f[0x11] || []);
    };

    var handlers = {
        Init: function (data) {
            log('init ' + data);
        },
        Start: function (data, reply) {
            reply(frame(0x0001, []));
        },
        Exec: function (data, reply) {
            var command = JSON.parse(data), build = requests[command.cmd];
            if (!build) {
                reply(JSON.stringify({status: '01', msg: 'command ' + command.cmd + ' not supported'}));
                return;
            }
            reply(frame(command.cmd, build(command.data == null ? null : JSON.parse(command.data))));
        },
        MsgFromJava: function (data, reply) {
            var m = parse(data), r;
            if (!m) {
                log('bad frame ' + data);
                return;
            }
            if (m.cmd === 0x0001) {
                reply(JSON.stringify({status: String(parseInt(m.status, 16))}));
                return;
            }
            r = {status: m.status};
            if (m.status === '00' && responses[m.cmd]) responses[m.cmd](m.fields, r);
            reply(JSON.stringify(r));
            if (m.cmd === 0x2263) JsBridge.send('Buzzer', String(parseInt(m.status, 16)), '');
        }
    };

    global.bridgeReceive = function (handlerName, data, callbackId) {
        var handler = handlers[handlerName];
        if (!handler) {
            log('no handler ' + handlerName);
            return;
        }
        handler(data, function (answer) {
            JsBridge.respond(callbackId, answer);
        });
    };

    /** No call of this page waits for an answer from Java. */
    global.bridgeResponse = function (callbackId, data) {
    };
})(this);
