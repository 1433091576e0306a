/*
 * Turns the markup in text into a single ESC/POS byte stream and sends it. toBytes puts the lines
 * between INIT and FEED. writeLine splits each line into columns and pads them, measuring with
 * visibleLength so tags take no room, and writeStyled emits the text and style bytes. print
 * disconnects even when the write throws.
 */
package app.printing;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A receipt in escpos markup and the printer it goes to. Each line's [L]/[C]/[R] columns share the
 * characters per line equally; <b>, <u> and <font size='big'> become ESC/POS style commands.
 */
public class PrintJob2 {
  /**
   * ESC @ resets the printer's modes before the receipt.
   */
  public static final byte[] INIT = {0x1B, 0x40};
  public static final byte[] FEED = {0x1B, 0x64, 0x03};
  /**
   * Group 1 is a closing tag's slash, group 2 the tag name.
   */
  public static final Pattern TAG = Pattern.compile("<(/?)(b|u|font)[^>]*>");

  public DeviceConnection connection;
  public final int printerDpi;
  public final float printerWidthMM;
  public final int printerNbrCharactersPerLine;
  public String text = "";

  public PrintJob2(DeviceConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
    this.connection = connection;
    this.printerDpi = printerDpi;
    this.printerWidthMM = printerWidthMM;
    this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
  }

  /** Opens the connection, writes the receipt and a feed, and closes it. */
  public void print() throws IOException {
    connection.connect();
    try {
      connection.write(toBytes());
    } finally {
      connection.disconnect();
    }
  }

  public byte[] toBytes() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(INIT, 0, INIT.length);
    // The -1 limit keeps trailing blank lines, so "a\n" prints two lines.
    for (String line : text.split("\n", -1)) {
      writeLine(out, line);
    }
    out.write(FEED, 0, FEED.length);
    return out.toByteArray();
  }

  private void writeLine(ByteArrayOutputStream out, String line) {
    List<String> columns = new ArrayList<>();
    // Splits before each marker without consuming it, and leading unmarked text becomes [L], so
    // "Sum[R]9" gives "[L]Sum" and "[R]9".
    for (String part : line.split("(?=\\[[LCR]\\])")) {
      if (!part.isEmpty()) {
        columns.add(part.matches("\\[[LCR]\\].*") ? part : "[L]" + part);
      }
    }
    // The last column takes the remainder: 32 characters over 3 columns give 10, 10 and 12.
    int width = columns.isEmpty() ? 0 : printerNbrCharactersPerLine / columns.size();
    for (int i = 0; i < columns.size(); i++) {
      String column = columns.get(i).substring(3);
      int columnWidth = i == columns.size() - 1 ? printerNbrCharactersPerLine - width * i : width;
      // A column longer than its share is written whole, unpadded.
      int pad = Math.max(0, columnWidth - visibleLength(column));
      int before = 0;
      switch (columns.get(i).charAt(1)) {
        // A pad of 5 gives 2 spaces before and 3 after.
        case 'C': before = pad / 2; break;
        case 'R': before = pad; break;
      }
      writeSpaces(out, before);
      writeStyled(out, column);
      writeSpaces(out, pad - before);
    }
    out.write('\n');
  }

  /** Characters the column takes on paper: big text is twice as wide. */
  private static int visibleLength(String column) {
    int length = 0;
    boolean big = false;
    Matcher tag = TAG.matcher(column);
    int start = 0;
    while (tag.find()) {
      length += (tag.start() - start) * (big ? 2 : 1);
      if (tag.group(2).equals("font")) {
        // An opening font tag containing big turns doubling on; any other font tag turns it off.
        big = tag.group(1).isEmpty() && tag.group().contains("big");
      }
      start = tag.end();
    }
    return length + (column.length() - start) * (big ? 2 : 1);
  }

  private static void writeStyled(ByteArrayOutputStream out, String column) {
    Matcher tag = TAG.matcher(column);
    int start = 0;
    while (tag.find()) {
      writeText(out, column.substring(start, tag.start()));
      // 1 for an opening tag, 0 for a closing one.
      byte on = (byte) (tag.group(1).isEmpty() ? 1 : 0);
      switch (tag.group(2)) {
        case "b": out.write(new byte[]{0x1B, 0x45, on}, 0, 3); break;
        case "u": out.write(new byte[]{0x1B, 0x2D, on}, 0, 3); break;
        default:
          // 0x11 is double width and height, 0x00 normal size.
          byte size = (byte) (on == 1 && tag.group().contains("big") ? 0x11 : 0x00);
          out.write(new byte[]{0x1D, 0x21, size}, 0, 3);
      }
      start = tag.end();
    }
    writeText(out, column.substring(start));
  }

  private static void writeText(ByteArrayOutputStream out, String text) {
    // One byte per character; characters outside ISO-8859-1 become '?'.
    byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
    out.write(bytes, 0, bytes.length);
  }

  private static void writeSpaces(ByteArrayOutputStream out, int count) {
    for (int i = 0; i < count; i++) {
      out.write(' ');
    }
  }
}
