/*
 * Stand-in (device): an ME3x card reader as the newland SDK stand-in (mpos.sdk.manager.SdkManager)
 * reaches it over Bluetooth SPP. Each request is a text line, its name and arguments separated by
 * spaces; the answer repeats the name, then "00" (or an error status) and the data, bytes as hex,
 * "-" for an empty field. It answers INFO, KEY (index 1 master, 2 PIN, 3 MAC, 4 track key), CARD
 * (held until a card is there; CANCEL ends it with status 01), TRACKS (BCD digits, D the separator,
 * F the pad), EMV and QPBOC (the card's chip data with the amount it is sent as tag 9F02), PIN (the
 * ISO 9564 format 0 block for the PAN it is sent) and MAC, from the card, PIN and keys it holds
 * (ReaderCard).
 */
package standin.reader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class NewlandReader extends BluetoothReader {

    public volatile String model = "ME30";
    public volatile String firmware = "2.1.8";

    private volatile boolean cardWanted;

    public NewlandReader(String address) {
        super(address);
    }

    @Override
    protected void onBytes() throws IOException {
        String text = new String(received.toByteArray(), StandardCharsets.US_ASCII);
        int end;
        while ((end = text.indexOf('\n')) >= 0) {
            handle(text.substring(0, end).trim().split(" "));
            text = text.substring(end + 1);
        }
        received.reset();
        received.write(text.getBytes(StandardCharsets.US_ASCII));
    }

    private void handle(String[] in) throws IOException {
        String name = in[0];
        commands.append(name).append(' ');
        ReaderCard c = card;
        switch (name) {
            case "INFO":
                answer(name, "00", c.serial, firmware, model);
                break;
            case "KEY": {
                int index = Integer.parseInt(in[1]);
                byte[] key = bytes(in[2]);
                byte[] check = "-".equals(in[3]) ? new byte[0] : bytes(in[3]);
                boolean ok = index == 1 ? c.loadMasterKey(key) : c.loadWorkingKey(index - 1, key, check);
                answer(name, ok ? "00" : "01");
                break;
            }
            case "CARD":
                cardWanted = true;
                checkCard();
                break;
            case "CANCEL":
                if (cardWanted) {
                    cardWanted = false;
                    answer("CARD", "01");
                }
                answer(name, "00");
                break;
            case "TRACKS": {
                ReaderCard.Card k = c.card;
                String track2 = k.track2.replace('=', 'D');
                answer(name, "00", k.pan, k.expiry, "-", track2.length() % 2 == 0 ? track2 : track2 + "F",
                        k.track3 == null ? "-" : k.track3.replace('=', 'D'));
                break;
            }
            case "EMV":
            case "QPBOC": {
                ReaderCard.Card k = c.card;
                String amount = String.format("%012d", Long.parseLong(in[1]));
                answer(name, "00", "0", k.icData + "5F3401" + k.seqNo.substring(k.seqNo.length() - 2) + "9F0206" + amount);
                break;
            }
            case "PIN":
                if (c.pin == null) {
                    answer(name, "01");
                } else {
                    answer(name, "00", hex(c.pinBlock(in[1])));
                }
                break;
            case "MAC":
                answer(name, "00", hex(c.mac(bytes(in[1]))));
                break;
            default:
                answer(name, "02");
        }
    }

    /** Puts a card on the reader, answering a CARD request that waits for one. */
    public void present(ReaderCard.Card k) throws IOException {
        card.card = k;
        checkCard();
    }

    private synchronized void checkCard() throws IOException {
        ReaderCard.Card k = card.card;
        if (k != null && cardWanted) {
            cardWanted = false;
            answer("CARD", "00", k.kind == ReaderCard.MAGNETIC ? "1" : "2");
        }
    }

    private void answer(String name, String status, String... data) throws IOException {
        StringBuilder line = new StringBuilder(name).append(' ').append(status);
        for (String d : data) {
            line.append(' ').append(d);
        }
        send(line.append('\n').toString().getBytes(StandardCharsets.US_ASCII));
    }
}
