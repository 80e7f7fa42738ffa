// Part of the backend stand-in: the merchant's bank cards (signed credit cards, authenticated swipe
// cards, the settlement card), uploaded photos and the card-number recognition on them, and the
// account freeze with its face check. A host has no card OCR engine: the recognition reads the
// card number from a barcode on the photo. A face matches when it is the face enrolled for the
// merchant.
package standin.backend;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import static standin.backend.BackendServer.BAD_REQUEST;
import static standin.backend.BackendServer.OK;
import static standin.backend.BackendServer.SESSION_EXPIRED;
import static standin.backend.BackendServer.WRONG_CODE;
import static standin.backend.BackendServer.envelope;
import static standin.backend.BackendServer.str;

public final class AuthArea implements BackendServer.Area {

    /** Bank by the card's first six digits. */
    private static final Map<String, String> BINS = new LinkedHashMap<>();

    static {
        BINS.put("622202", "中国工商银行");
        BINS.put("621700", "中国建设银行");
        BINS.put("622848", "中国农业银行");
        BINS.put("621661", "中国银行");
        BINS.put("622588", "招商银行");
        BINS.put("625809", "招商银行");
        BINS.put("622155", "平安银行");
    }

    private final PrintStream log;
    private final SecureRandom random = new SecureRandom();
    /** filepath → the uploaded bytes. */
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** phone → its signed credit cards, authenticated swipe cards. */
    private final Map<String, List<String>> signCards = new ConcurrentHashMap<>();
    private final Map<String, List<String>> transCards = new ConcurrentHashMap<>();
    /** signFlowNo → the card being signed and the code sent for it. */
    private final Map<String, SignFlow> signFlows = new ConcurrentHashMap<>();
    /** mobileNo → the last code sent to it (no SMS goes out: it is logged). */
    private final Map<String, String> signCodes = new ConcurrentHashMap<>();
    private final Set<String> frozen = ConcurrentHashMap.newKeySet();
    private final Map<String, byte[]> faces = new ConcurrentHashMap<>();
    /** certifyId → the phone whose face check it is. */
    private final Map<String, String> faceChecks = new ConcurrentHashMap<>();

    private static final class SignFlow {
        final String phone;
        final String cardNo;
        final String code;

        SignFlow(String phone, String cardNo, String code) {
            this.phone = phone;
            this.cardNo = cardNo;
            this.code = code;
        }
    }

    public AuthArea(PrintStream log) {
        this.log = log;
    }

    /** Freezes the merchant's account. */
    public void freeze(String phone) {
        frozen.add(phone);
    }

    public boolean isFrozen(String phone) {
        return frozen.contains(phone);
    }

    /** The face the merchant's face checks compare with. */
    public void enrollFace(String phone, byte[] face) {
        faces.put(phone, face);
    }

    /** The last card-signing code sent to mobileNo, or null. */
    public String lastSignCode(String mobileNo) {
        return signCodes.get(mobileNo);
    }

    @Override
    public Object answer(String path, JsonObject body, BackendServer.Merchant merchant) {
        switch (path) {
            case "/upload":
            case "/merchant/ocr/bankCard":
            case "/merchant/creditCardApply":
            case "/merchant/creditCardAuthConfirm":
            case "/merchant/cert/find_sign_card":
            case "/merchant/cert/trans_card":
            case "/merchant/cert/find_trans_card":
            case "/merchant/settle_card/modify":
            case "/freeze/qoFreezeQuestion":
            case "/freeze/commonFace":
            case "/merchant/faceResult":
                break;
            default:
                return null;
        }
        if (merchant == null) {
            return envelope(SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "/upload":
                return upload(body);
            case "/merchant/ocr/bankCard":
                return ocrBankCard(body);
            case "/merchant/creditCardApply":
                return creditCardApply(body, merchant);
            case "/merchant/creditCardAuthConfirm":
                return creditCardAuthConfirm(body, merchant);
            case "/merchant/cert/find_sign_card":
                return page(signCards.get(merchant.phone), body);
            case "/merchant/cert/trans_card":
                return transCard(body, merchant);
            case "/merchant/cert/find_trans_card":
                return page(transCards.get(merchant.phone), body);
            case "/merchant/settle_card/modify":
                return modifySettleCard(body, merchant);
            case "/freeze/qoFreezeQuestion":
                return freezeQuestion();
            case "/freeze/commonFace":
                return commonFace(merchant);
            default:
                return faceResult(body, merchant);
        }
    }

    /** Keeps the first file part; its filepath is what later requests name. */
    private Object upload(JsonObject body) {
        for (String name : body.keySet()) {
            if (body.get(name).isJsonObject() && body.getAsJsonObject(name).has("filename")) {
                byte[] bytes = Base64.getDecoder().decode(body.getAsJsonObject(name).get("content").getAsString());
                String filepath = "upload/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
                uploads.put(filepath, bytes);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("filepath", filepath);
                return envelope(OK, "上传成功", data);
            }
        }
        return envelope(BAD_REQUEST, "未收到图片", null);
    }

    private Object ocrBankCard(JsonObject body) {
        byte[] image = uploads.get(str(body, "filepath"));
        if (image == null) {
            return envelope(BAD_REQUEST, "图片不存在", null);
        }
        String cardNo = readCardNumber(image);
        if (cardNo == null) {
            return envelope(BAD_REQUEST, "未能识别卡号，请手动填写", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bankId", new ArrayList<>(BINS.keySet()).indexOf(cardNo.substring(0, 6)) + 1);
        data.put("bankName", bankName(cardNo));
        data.put("bankcardNo", cardNo);
        data.put("binNum", cardNo.substring(0, 6));
        return envelope(OK, "成功", data);
    }

    /** The card number a barcode on the photo carries, or null. */
    private static String readCardNumber(byte[] image) {
        try {
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            if (picture == null) {
                return null;
            }
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] pixels = picture.getRGB(0, 0, width, height, null, 0, width);
            String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText().replace(" ", "");
            return isCardNo(text) ? text : null;
        } catch (IOException | NotFoundException e) {
            return null;
        }
    }

    private Object creditCardApply(JsonObject body, BackendServer.Merchant merchant) {
        String cardNo = str(body, "cardNo");
        Object refused = checkCard(cardNo, str(body, "mobileNo"));
        if (refused != null) {
            return refused;
        }
        if (!uploads.containsKey(str(body, "cardImg"))) {
            return envelope(BAD_REQUEST, "请上传信用卡照片", null);
        }
        if (!str(body, "expDt").matches("\\d{2}/?\\d{2}") || !str(body, "cvv").matches("\\d{3}")) {
            return envelope(BAD_REQUEST, "有效期或安全码有误", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (cards(signCards, merchant).contains(cardNo)) {
            data.put("signFlowNo", "");
            data.put("scene", "1");
            data.put("reuseMsg", "该卡已签约");
            return envelope(OK, "成功", data);
        }
        String signFlowNo = UUID.randomUUID().toString().replace("-", "");
        String code = String.format("%06d", random.nextInt(1_000_000));
        signFlows.put(signFlowNo, new SignFlow(merchant.phone, cardNo, code));
        signCodes.put(str(body, "mobileNo"), code);
        log.println("[backend] SMS to " + str(body, "mobileNo") + " (card sign " + signFlowNo + "): " + code);
        data.put("signFlowNo", signFlowNo);
        data.put("scene", "0");
        data.put("reuseMsg", "");
        return envelope(OK, "验证码已发送", data);
    }

    private Object creditCardAuthConfirm(JsonObject body, BackendServer.Merchant merchant) {
        String signFlowNo = str(body, "signFlowNo");
        SignFlow flow = signFlows.get(signFlowNo);
        if (flow == null || !flow.phone.equals(merchant.phone) || !flow.cardNo.equals(str(body, "cardNo"))) {
            return envelope(BAD_REQUEST, "签约流水不存在", null);
        }
        if (!flow.code.equals(str(body, "verifyCode"))) {
            return envelope(WRONG_CODE, "验证码错误", null);
        }
        signFlows.remove(signFlowNo);
        cards(signCards, merchant).add(flow.cardNo);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("signFlowNo", signFlowNo);
        data.put("scene", "0");
        data.put("reuseMsg", "");
        return envelope(OK, "签约成功", data);
    }

    private Object transCard(JsonObject body, BackendServer.Merchant merchant) {
        String cardNo = str(body, "cardNo");
        Object refused = checkCard(cardNo, str(body, "mobileNo"));
        if (refused != null) {
            return refused;
        }
        List<String> cards = cards(transCards, merchant);
        if (cards.contains(cardNo)) {
            return envelope(BAD_REQUEST, "该卡已认证", null);
        }
        cards.add(cardNo);
        return envelope(OK, "认证成功", null);
    }

    private Object modifySettleCard(JsonObject body, BackendServer.Merchant merchant) {
        String cardNo = str(body, "cardNo");
        if (!isCardNo(cardNo)) {
            return envelope(BAD_REQUEST, "银行卡号有误", null);
        }
        merchant.settleCardNo = cardNo;
        merchant.settleBankName = bankName(cardNo);
        return envelope(OK, "修改成功", null);
    }

    private static Object freezeQuestion() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", "其他解冻方式");
        data.put("content", "请携带本人身份证原件及收款设备，联系客服办理解冻。");
        return envelope(OK, "成功", data);
    }

    private Object commonFace(BackendServer.Merchant merchant) {
        if (!frozen.contains(merchant.phone)) {
            return envelope(BAD_REQUEST, "账户未冻结", null);
        }
        String certifyId = UUID.randomUUID().toString().replace("-", "");
        faceChecks.put(certifyId, merchant.phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("certifyId", certifyId);
        return envelope(OK, "成功", data);
    }

    /** Compares the captured face with the enrolled one; a match unfreezes the account. */
    private Object faceResult(JsonObject body, BackendServer.Merchant merchant) {
        String phone = faceChecks.remove(str(body, "certifyId"));
        if (phone == null || !phone.equals(merchant.phone)) {
            return envelope(BAD_REQUEST, "认证已失效，请重新认证", null);
        }
        byte[] enrolled = faces.get(phone);
        byte[] captured = Base64.getDecoder().decode(str(body, "faceImg"));
        // Compares the two images byte for byte, so another photo of the same face fails here,
        // unlike a face-recognition check, which compares the faces themselves.
        boolean passed = enrolled != null && Arrays.equals(enrolled, captured);
        if (passed) {
            frozen.remove(phone);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("passed", passed);
        data.put("msg", passed ? "认证通过" : "人脸比对不一致");
        return envelope(OK, "成功", data);
    }

    private static Object checkCard(String cardNo, String mobileNo) {
        if (!isCardNo(cardNo)) {
            return envelope(BAD_REQUEST, "银行卡号有误", null);
        }
        if (!mobileNo.matches("1\\d{10}")) {
            return envelope(BAD_REQUEST, "手机号有误", null);
        }
        return null;
    }

    private static boolean isCardNo(String cardNo) {
        return cardNo.matches("\\d{13,19}");
    }

    private static String bankName(String cardNo) {
        String bank = BINS.get(cardNo.substring(0, 6));
        return bank != null ? bank : "其他银行";
    }

    private static List<String> cards(Map<String, List<String>> byPhone, BackendServer.Merchant merchant) {
        return byPhone.computeIfAbsent(merchant.phone, phone -> new ArrayList<>());
    }

    /** One page of cards, each as its bank and its masked number. */
    private static Object page(List<String> cards, JsonObject body) {
        int index = body.has("pageIndex") ? body.get("pageIndex").getAsInt() : 1;
        int size = body.has("pageSize") ? body.get("pageSize").getAsInt() : 10;
        List<Map<String, Object>> items = new ArrayList<>();
        List<String> all = cards == null ? new ArrayList<>() : new ArrayList<>(cards);
        for (int i = (index - 1) * size; i >= 0 && i < all.size() && i < index * size; i++) {
            String cardNo = all.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("bank", bankName(cardNo));
            item.put("cardNo", cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4));
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", items);
        return envelope(OK, "成功", data);
    }
}
