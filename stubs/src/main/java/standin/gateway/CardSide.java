package standin.gateway;

import static standin.gateway.PaymentGateway.FAILED;
import static standin.gateway.PaymentGateway.PAID;
import static standin.gateway.PaymentGateway.PENDING;
import static standin.gateway.PaymentGateway.REFUNDED;
import static standin.gateway.PaymentGateway.VOIDED;
import static standin.gateway.PaymentGateway.str;
import static standin.reader.BluetoothReader.bytes;
import static standin.reader.BluetoothReader.hex;

import com.google.gson.JsonObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import standin.reader.ReaderCard;

/**
 * Stand-in for the payment gateway's card side, on the merchants, terminals and orders the gateway
 * keeps. It signs card readers up (SDK020 issues a terminal master key and the PIN, track and MAC
 * working keys, each with its check value, the working keys under the master key; SDK233 makes them
 * the reader's keys, and a reader signed up before gets no keys again) and keeps the issuer's cards
 * (PAN, PIN, holder). A card trade (SDK021 consume, pre-auth, completion; SDK022 void, refund,
 * pre-auth void, completion void) decrypts the ISO 9564 PIN block with the PIN key issued to the
 * reader and checks it against the card's PIN; a pre-auth's answer carries the authorization code
 * its completion must carry; a consume above verifyAbove from a card whose holder is not verified
 * is answered R7 (the holder's identity wanted). SDK023 tells a trade's state, SDK231 checks a
 * holder's identity, SDK234 whether the card's holder is known. The issuer answers after
 * issuerMillis; a trade it has not answered within ISSUER_WAIT ms is answered 68 (query it).
 */
public class CardSide {

    /** One card of the issuer and its holder */
    public static class Card {
        public final String pan;
        public final String pin;
        public final String name;
        public final String idCardNo;
        public final String phoneNo;
        /** The holder has shown who they are (SDK231, or a trade carrying the identity) */
        public volatile boolean verified;

        Card(String pan, String pin, String name, String idCardNo, String phoneNo) {
            this.pan = pan;
            this.pin = pin;
            this.name = name;
            this.idCardNo = idCardNo;
            this.phoneNo = phoneNo;
        }
    }

    static final long ISSUER_WAIT = 300;

    /** How long the issuer takes to answer a trade */
    public volatile long issuerMillis;
    /** A consume above this many fen from a card whose holder is not verified asks for the identity (R7) */
    public volatile long verifyAbove = Long.MAX_VALUE;

    private final PaymentGateway gateway;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Card> cards = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pinKeys = new ConcurrentHashMap<>();
    private final Map<String, byte[]> issuedPinKeys = new ConcurrentHashMap<>();
    private final Set<String> authenticated = ConcurrentHashMap.newKeySet();

    CardSide(PaymentGateway gateway) {
        this.gateway = gateway;
    }

    public Card addCard(String pan, String pin, String name, String idCardNo, String phoneNo) {
        Card card = new Card(pan, pin, name, idCardNo, phoneNo);
        cards.put(pan, card);
        return card;
    }

    public Card card(String pan) {
        return cards.get(pan);
    }

    JsonObject answer(PaymentGateway.Terminal terminal, JsonObject data, String bizType) throws GeneralSecurityException {
        switch (bizType) {
            case "SDK020":
                return signUp(str(data, "deviceSn"), bizType);
            case "SDK233":
                byte[] pinKey = issuedPinKeys.remove(str(data, "deviceSn"));
                if (pinKey == null) {
                    return gateway.response("25", "无待确认的签到", bizType, null);
                }
                pinKeys.put(str(data, "deviceSn"), pinKey);
                return gateway.response("00", "成功", bizType, new JsonObject());
            case "SDK023":
                return query(terminal, data, bizType);
            case "SDK231": {
                Card card = cards.get(str(data, "bankAcctId"));
                if (card == null || !holder(card, data.getAsJsonObject("authData"))) {
                    return gateway.response("CS2121", "持卡人身份信息不符", bizType, null);
                }
                card.verified = true;
                authenticated.add(str(data, "orderId") + card.pan);
                return gateway.response("00", "成功", bizType, new JsonObject());
            }
            case "SDK234": {
                Card card = cards.get(plain(terminal, data, "bankAcctId"));
                if (card == null) {
                    return gateway.response("14", "无效卡号", bizType, null);
                }
                JsonObject res = new JsonObject();
                res.addProperty("bindFlag", card.verified ? "1" : "0");
                return gateway.response("00", "成功", bizType, res);
            }
            default:
                return trade(terminal, data, bizType);
        }
    }

    /** SDK020: new keys for a reader not signed up yet, none for one signed up before */
    private JsonObject signUp(String deviceSn, String bizType) {
        JsonObject res = new JsonObject();
        if (pinKeys.containsKey(deviceSn)) {
            for (String name : new String[]{"tmk", "pik", "trk", "mak"}) {
                res.addProperty(name, "");
            }
            return gateway.response("00", "成功", bizType, res);
        }
        byte[] master = key();
        byte[] pinKey = key();
        res.addProperty("tmk", hex(master) + hex(checkValue(master)));
        res.addProperty("pik", underMaster(master, pinKey));
        res.addProperty("trk", underMaster(master, key()));
        res.addProperty("mak", underMaster(master, key()));
        issuedPinKeys.put(deviceSn, pinKey);
        return gateway.response("00", "成功", bizType, res);
    }

    /** SDK021 and SDK022: the card and PIN checked, then the trade's own rules against its original */
    private JsonObject trade(PaymentGateway.Terminal terminal, JsonObject data, String bizType) throws GeneralSecurityException {
        String pan = plain(terminal, data, "bankAcctId");
        long amt = Long.parseLong(plain(terminal, data, "amt"));
        Card card = cards.get(pan);
        PaymentGateway.Order original = null;
        for (PaymentGateway.Order o : gateway.orders.values()) {
            if (o.idTxn.equals(str(data, "originalIdTxn"))) {
                original = PaymentGateway.own(terminal, o);
            }
        }
        PaymentGateway.Order order = new PaymentGateway.Order();
        order.orderId = str(data, "orderId");
        order.merchantId = terminal.merchant.merchantId;
        order.terminalId = terminal.terminalId;
        order.payType = "CARD";
        order.cur = str(data, "cur");
        order.amt = amt;
        order.pan = pan;
        order.elecSign = str(data, "elecSign");
        order.termInvoiceNo = str(data, "termInvoiceNo");
        order.txnTime = PaymentGateway.now();
        order.idTxn = gateway.nextId();
        order.idTxnCtrl = gateway.nextId();
        order.originalIdTxn = data.has("originalIdTxn") ? str(data, "originalIdTxn") : null;
        order.state = PENDING;
        String[] decline = !pinKeys.containsKey(str(data, "devSn")) ? new String[]{"SDK_0004", "终端未签到"}
                : card == null ? new String[]{"14", "无效卡号"}
                : !pinMatches(card, data) ? new String[]{"55", "密码错误"} : null;
        Runnable effect = () -> { };
        if ("SDK021".equals(bizType)) {
            order.txnType = order.originalIdTxn != null ? "CFM" : data.has("authData") ? "PUR" : "PRE";
            if ("PRE".equals(order.txnType)) {
                order.authCode = String.format("%06d", random.nextInt(1000000));
            }
            if (decline == null) {
                decline = "PUR".equals(order.txnType) ? identity(card, data, amt)
                        : "CFM".equals(order.txnType) ? completable(original, amt, str(data, "authCode")) : null;
            }
        } else {
            String[] cancel = cancel(original, pan, amt);
            order.txnType = cancel[0];
            if (decline == null && cancel.length > 1) {
                decline = Arrays.copyOfRange(cancel, 1, 3);
            }
            PaymentGateway.Order source = original;
            effect = () -> {
                synchronized (source) {
                    if ("REF".equals(order.txnType)) {
                        source.refunded += amt;
                        source.state = REFUNDED;
                    } else {
                        source.state = VOIDED;
                    }
                }
            };
        }
        PaymentGateway.Order prior = gateway.orders.get(order.orderId);
        if (prior != null && !FAILED.equals(prior.state)) {
            return gateway.response("94", "订单号重复", bizType, null);
        }
        gateway.orders.put(order.orderId, order);
        return answered(order, decline, effect, bizType);
    }

    /** The identity a consume carries is checked; an unverified card above verifyAbove must carry one */
    private String[] identity(Card card, JsonObject data, long amt) {
        if ("1".equals(str(data, "isNeedAuthentication"))) {
            boolean known = "1".equals(str(data, "atpFlag"))
                    ? authenticated.contains(str(data, "orderId") + card.pan)
                    : holder(card, data.getAsJsonObject("authData"));
            if (!known) {
                return new String[]{"CS2121", "持卡人身份信息不符"};
            }
            card.verified = true;
        } else if (!card.verified && amt > verifyAbove) {
            return new String[]{"R7", "风险受限，请验证持卡人身份"};
        }
        return null;
    }

    /**
     * A completion takes a standing pre-auth not completed yet, with its authorization code, for no
     * more than it holds
     */
    private String[] completable(PaymentGateway.Order preAuth, long amt, String authCode) {
        if (preAuth == null || !"PRE".equals(preAuth.txnType) || !PAID.equals(preAuth.state)) {
            return new String[]{"25", "原预授权不存在或已撤销"};
        }
        if (!preAuth.authCode.equals(authCode)) {
            return new String[]{"12", "授权码不符"};
        }
        if (standingCompletion(preAuth) != null) {
            return new String[]{"12", "预授权已完成"};
        }
        return amt > preAuth.amt ? new String[]{"61", "完成金额超出预授权金额"} : null;
    }

    /**
     * The kind of a cancel from its original, with the decline code and text when it is refused: a
     * consume's whole amount while nothing is refunded is a void (VOD), anything less a refund
     * (REF) of no more than is left; a pre-auth not completed is voided whole (VPA); so is a
     * completion (VTC).
     */
    private String[] cancel(PaymentGateway.Order original, String pan, long amt) {
        if (original == null) {
            return new String[]{"VOD", "25", "原交易不存在"};
        }
        synchronized (original) {
            if (!pan.equals(original.pan)) {
                return new String[]{"VOD", "14", "卡号与原交易不符"};
            }
            String state = original.state;
            switch (original.txnType) {
                case "PUR":
                    if (PAID.equals(state) && amt == original.amt) {
                        return new String[]{"VOD"};
                    }
                    if ((PAID.equals(state) || REFUNDED.equals(state)) && amt <= original.amt - original.refunded) {
                        return new String[]{"REF"};
                    }
                    return new String[]{"REF", "12", VOIDED.equals(state) ? "原交易已撤销" : "退货金额超出原交易可退金额"};
                case "PRE":
                    return PAID.equals(state) && amt == original.amt && standingCompletion(original) == null
                            ? new String[]{"VPA"} : new String[]{"VPA", "12", "原预授权不可撤销"};
                case "CFM":
                    return PAID.equals(state) && amt == original.amt
                            ? new String[]{"VTC"} : new String[]{"VTC", "12", "原预授权完成不可撤销"};
                default:
                    return new String[]{"VOD", "12", "原交易不可撤销"};
            }
        }
    }

    private PaymentGateway.Order standingCompletion(PaymentGateway.Order preAuth) {
        for (PaymentGateway.Order o : gateway.orders.values()) {
            if ("CFM".equals(o.txnType) && preAuth.idTxn.equals(o.originalIdTxn) && PAID.equals(o.state)) {
                return o;
            }
        }
        return null;
    }

    /** The issuer answers (now, or after issuerMillis); the gateway waits for it at most ISSUER_WAIT ms */
    private JsonObject answered(PaymentGateway.Order order, String[] decline, Runnable effect, String bizType) {
        Runnable issuer = () -> {
            synchronized (order) {
                if (decline == null) {
                    effect.run();
                }
                order.state = decline == null ? PAID : FAILED;
                order.notifyAll();
            }
        };
        if (issuerMillis > 0) {
            new Thread(() -> {
                sleep(issuerMillis);
                issuer.run();
            }).start();
        } else {
            issuer.run();
        }
        synchronized (order) {
            awaitIssuer(order);
            JsonObject res = result(order);
            if (PENDING.equals(order.state)) {
                return gateway.response("68", "交易处理中，请查询", bizType, res);
            }
            if (decline != null && "R7".equals(decline[0])) {
                res.addProperty("validElements", "00001");
            }
            return decline == null ? gateway.response("00", "成功", bizType, res)
                    : gateway.response(decline[0], decline[1], bizType, res);
        }
    }

    /** SDK023: a card trade found by its ids, or by its orderId */
    private JsonObject query(PaymentGateway.Terminal terminal, JsonObject data, String bizType) {
        PaymentGateway.Order order = null;
        for (PaymentGateway.Order o : gateway.orders.values()) {
            if ("CARD".equals(o.payType) && PaymentGateway.matches(o, data)) {
                order = PaymentGateway.own(terminal, o);
            }
        }
        if (order == null || (str(data, "orderId") + str(data, "idTxn") + str(data, "idTxnCtrl")).isEmpty()) {
            return gateway.response("25", "交易不存在", bizType, null);
        }
        synchronized (order) {
            order.queries++;
            awaitIssuer(order);
            return gateway.response("00", "成功", bizType, result(order));
        }
    }

    private static void awaitIssuer(PaymentGateway.Order order) {
        long end = System.currentTimeMillis() + ISSUER_WAIT;
        while (PENDING.equals(order.state) && System.currentTimeMillis() < end) {
            try {
                order.wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static JsonObject result(PaymentGateway.Order order) {
        JsonObject res = PaymentGateway.basic(order);
        res.addProperty("txnFlg", PENDING.equals(order.state) ? "P" : FAILED.equals(order.state) ? "F" : "S");
        if (order.authCode != null && !FAILED.equals(order.state)) {
            res.addProperty("authCode", order.authCode);
        }
        return res;
    }

    /** A PIN block must hold the card's PIN; a trade without one must be a PIN-free one */
    private boolean pinMatches(Card card, JsonObject data) {
        String block = str(data, "pin");
        if (block.isEmpty()) {
            return "1".equals(str(data, "pwFreeFlag"));
        }
        byte[] clear = ReaderCard.des3(Cipher.DECRYPT_MODE, pinKeys.get(str(data, "devSn")), bytes(block));
        String digits = card.pan.substring(0, card.pan.length() - 1);
        byte[] panField = bytes("0000" + digits.substring(digits.length() - 12));
        for (int i = 0; i < 8; i++) {
            clear[i] ^= panField[i];
        }
        String field = hex(clear);
        int length = Integer.parseInt(field.substring(1, 2), 16);
        return field.charAt(0) == '0' && length + 2 <= 16 && field.substring(2, 2 + length).equals(card.pin);
    }

    private static boolean holder(Card card, JsonObject auth) {
        return auth != null && card.name.equals(str(auth, "name")) && card.idCardNo.equals(str(auth, "idCardNo"))
                && card.phoneNo.equals(str(auth, "phoneNo"));
    }

    /** A field the SDK encrypts with its private key, read with the key the terminal logged in with */
    private static String plain(PaymentGateway.Terminal terminal, JsonObject data, String name) throws GeneralSecurityException {
        return str(data, name).isEmpty() ? "" : GatewaySigner.decrypt(str(data, name), terminal.sdkKey);
    }

    private byte[] key() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return key;
    }

    /** A working key as issued: encrypted under the master key, then its check value */
    private static String underMaster(byte[] master, byte[] key) {
        return hex(ReaderCard.des3(Cipher.ENCRYPT_MODE, master, key)) + hex(checkValue(key));
    }

    private static byte[] checkValue(byte[] key) {
        return Arrays.copyOf(ReaderCard.des3(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
