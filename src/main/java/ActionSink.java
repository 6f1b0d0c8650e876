/*
 * Turns packed text resources into per-glyph kind and code pairs and draws them from bitmap font
 * strips. loadResource fills two glyph tables split into entries by offset arrays; addText,
 * addBytes and layoutRow build positioned rows that paintLines draws and then discards,
 * measureLine and paintAt build and draw one accumulated run, and wrapLines splits a table-1 entry
 * into lines that paintWrapped draws with scrolling. Glyphs of kind 32 are inline markers,
 * replaced at measure and paint time by strings, byte ranges or other entries taken from the
 * host's world state. Loop counters and pen positions are shared instance fields, so drawLineAt's
 * drawing path depends on paintWrapped having set lineIndex, firstLine and startX.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Methods share counters such as loopIndex and penX as fields, so one call must finish before
 * another that uses the same field starts; paintWrapped relies on this sharing, because the nested
 * drawText and drawLineAt calls advance its penX.
 */
public final class ActionSink {

    GameContext host;

    /**
     * Packed lookup table from the host, with section starts in glyphOffsets; a source byte b maps
     * to glyph kind glyphTable[glyphOffsets[203] + b] and glyph code glyphTable[glyphOffsets[204]
     * + b].
     */
    private byte[] glyphTable;
    private short[] glyphOffsets;
    /**
     * Section numbers inside glyphOffsets: 203 gives the kind for each source byte, 204 the code
     * for each source byte, and 205 the per-mode kind shift that layoutRow adds.
     */
    private static short glyphCodeSection = 203;
    private static short glyphArgSection = 204;
    private static short modeShiftSection = 205;
    private static short indexD = 206;
    /**
     * One row per font strip, selected by kind & 15, holding cumulative x offsets: code c spans
     * charWidths[s][c] to charWidths[s][c + 1], so a glyph's width is the difference of those
     * entries and c + 1 must stay inside the row.
     */
    short[][] charWidths;
    /**
     * Indexed by strip (kind & 15) like charWidths: glyph height, top edge inside the font image,
     * and a small offset added to the row coordinate when drawing.
     */
    byte[] glyphHeights;
    byte[] glyphTops;
    byte[] glyphXShift;
    private String[] hostNames = {"wap.studio.example", "www.studio.example", ""};
    /**
     * Storage for table 0 and table 1, one kind and one code per position; lineOffsets[t][i] to
     * lineOffsets[t][i + 1] bounds entry i, and table 1 reaches past 32767 positions, so its
     * offsets are read with & 65535 to undo the short's sign.
     */
    private byte[] glyphCodes0 = new byte[4507];
    private byte[] glyphArgs0 = new byte[4507];
    private short[] lineOffsets0 = new short[465];
    private byte[] glyphCodes1 = new byte[41149];
    private byte[] glyphArgs1 = new byte[41149];
    private short[] lineOffsets1 = new short[248];
    /**
     * Index of the last entry loaded into table 0; addText, addBytes, drawText and drawBytes
     * overwrite that entry and the following end offset as a scratch slot.
     */
    private int lineIndexBase;
    byte[][] glyphCodes = new byte[][]{glyphCodes0, glyphCodes1};
    byte[][] glyphArgs = new byte[][]{glyphArgs0, glyphArgs1};
    short[][] lineOffsets = new short[][]{lineOffsets0, lineOffsets1};

    /**
     * Chosen by loadResource's index; the resource name is "/0" plus the suffix plus "0".
     */
    private String[] resourceSuffixes = {"/s", "/t"};
    private static byte rowCapacity = 80;
    private static byte lineCapacity = 80;
    /**
     * Positioned rows built by layoutRow and drawn by paintLines: up to 80 rows of at most 35
     * glyphs, with per-row glyph count, width and start coordinates; textKinds receives the glyph
     * kinds and textCodes the glyph codes.
     */
    private byte[][] textCodes = new byte[rowCapacity][35];
    private byte[][] textKinds = new byte[rowCapacity][35];
    private byte[] lineLength = new byte[lineCapacity];
    short[] lineWidth = new short[rowCapacity];
    private short[] lineX = new short[rowCapacity];
    private short[] lineY = new short[rowCapacity];
    private byte[] scratch;
    /**
     * Rows filled since the last paintLines, which is also the row index the next layoutRow
     * writes.
     */
    byte lineCount = 0;
    /**
     * Single run built by measureLine and drawn by paintAt, holding up to 150 glyphs; wordCount is
     * its length and wordSpan its overlapped width.
     */
    byte[] wordArgs = new byte[150];
    byte[] wordCodes = new byte[150];
    int wordCount;
    int wordSpan;
    private byte flagA;
    private byte flagB;
    private byte[] tmpBuffer;
    private static byte lineSpacing = 30;
    private static byte noneCode = -1;
    private static byte tildeCode = 126;
    private static byte codeI = 90;
    private static byte codeJ = 112;
    private static byte markerCode = 32;
    private static byte codeL = 5;
    private static byte codeM = 12;
    private static byte codeN = 6;
    private static byte codeO = 12;
    private static byte codeP = 13;
    private static byte codeQ = 17;
    private static byte codeR = -1;
    private int loopIndex;
    private int spareN;
    private int spareO;
    private int spareP;
    private InputStream resourceStream = null;
    private int currentByte;
    private int writePos;
    private int segmentIndex;
    private int scanIndex;
    private int charPos;
    private int vPos;
    // XOR key for the packed text resources
    private byte[] xorKey = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Next key position; loadResource sets it to 0, so each resource starts at the first key byte.
     */
    private int keyPos;
    int currentLine;
    private static byte kindNone = 0;
    private static byte kindOne = 1;
    private static byte kindTwo = 2;
    private byte lastByte;
    /**
     * Row being drawn by paintLines or paintWrapped; drawLineAt reads it to place inline text on
     * the current wrapped row.
     */
    private int lineIndex;
    int runIndex;
    /**
     * Running position along the row; each drawn glyph advances it by its width minus one, so
     * neighbouring glyphs overlap by one pixel.
     */
    int penX;
    int glyphX;
    int glyphWidth;
    private int spareY;
    int glyphY;
    private int spareZ;
    private int spareA;
    /**
     * wrapLines output: positions lineBreaks[i] to lineBreaks[i + 1] of the wrapped entry form
     * line i, and lineStartX[i] is that line's start along the row after alignment.
     */
    private short[] lineBreaks = new short[250];
    private short[] lineStartX = new short[250];
    /**
     * Cross-row start of the first visible line, including vertical centring for align 3.
     */
    private int startX;
    /**
     * Table that wrapLines and paintWrapped read; wrapLines always sets it to 1.
     */
    private int styleIndex;
    /**
     * visibleLines rows fit the box, breakCount lines were produced and firstLine is the first one
     * drawn; atTop and atBottom are refreshed by paintWrapped for scrolling.
     */
    int visibleLines;
    int breakCount;
    int firstLine;
    boolean atTop;
    boolean atBottom;
    private static byte colorCode = 11;
    private static byte styleCode = 12;
    private static byte noColor = -1;
    private Font font;
    private boolean ready;
    private int charPosX;
    private int breakPos;
    private int rowWidth;
    private int breakWidth;
    private int spareH;
    private int spareI;

    /**
     * Takes the packed table and its section offsets from the host, so the host must hold them
     * before this object is built.
     */
    public ActionSink(GameContext host) {
        this.host = host;
        glyphTable = host.packedBytes;
        glyphOffsets = host.packedOffsets;
        charWidths = new short[][]{{0, 10, 19, 28, 36, 47, 55, 67, 76, 86, 96, 105, 115, 126, 136, 146, 156, 165},
                {0, 9, 17, 26, 38, 47, 58, 68, 82, 97, 108, 120, 129, 138, 152, 161},
                {0, 9, 17, 25, 32, 42, 49, 61, 69, 77, 85, 93, 102, 111, 120, 129, 138, 146, 154, 164},
                {0, 8, 16, 24, 34, 43, 53, 62, 74, 87, 96, 107, 115, 123, 134, 142, 151, 160},
                {0, 8, 16, 24, 31, 41, 49, 61, 68, 76, 84, 92, 100, 109, 117, 125, 133, 141, 148, 156, 164},
                {0, 10, 18, 27, 35, 45, 56, 65, 76, 84, 91, 102, 110, 115, 123, 131, 142, 152, 159},
                {0, 6, 14, 22, 29, 37, 45, 53, 61, 69, 77, 83, 90, 94, 98, 102, 106, 110, 117, 123, 128, 134, 140, 149, 158},
                {0, 6, 14, 22, 29, 37, 45, 53, 61, 69, 77, 85, 92, 100, 106, 112, 119, 127, 135, 142, 150, 158, 165},
                {0, 9, 19, 29, 39, 49, 59, 69, 79, 89, 99, 103}};
        glyphHeights = new byte[]{13, 12, 11, 10, 11, 10, 11, 9, 11};
        glyphTops = new byte[]{0, 13, 25, 36, 46, 57, 67, 78, 87};
        glyphXShift = new byte[]{0, 1, 0, 1, 0, 1, 0, 1, 0};
    }

    private static void init() {
    }

    // Reads one byte from the resource stream, undoing the XOR obfuscation.
    private int readKeyedByte() {
        int value = 0;
        try {
            // End of stream returns -1 unchanged and leaves keyPos where it was.
            if ((value = resourceStream.read()) == -1) {
                return -1;
            }
            value ^= xorKey[keyPos];
            // Cycles through the key; with 8 key bytes, position 7 wraps to 0.
            keyPos = (keyPos + 1) % xorKey.length;
        } catch (IOException ioException) {
        }
        return value;
    }

    /**
     * Reads resource index (0 or 1) one byte at a time, maps each byte to a kind and code in table
     * index, and splits at '|' bytes into entries whose starts go into lineOffsets[index]. Index 0
     * also restarts host.world.text. Any exception ends loading without a report and keeps the
     * entries read so far.
     */
    final void loadResource(int index) {
        if (index == 0) {
            host.world.text = "";
        }
        keyPos = 0;
        try {
            resourceStream = getClass().getResourceAsStream(new StringBuffer().append("/0").append(resourceSuffixes[index]).append("0").toString());
            if (resourceStream != null) {
                segmentIndex = 0;
                // Entry 0 starts at position 0; each later start is written when its separator is
                // read.
                lineOffsets[index][0] = 0;
                writePos = 0;
                while ((currentByte = readKeyedByte()) != -1) {
                    // '|' separates the entries
                    if (currentByte == 124) {
                        ++segmentIndex;
                        lineOffsets[index][segmentIndex] = (short) writePos;
                        // The separator takes no position, so the shared writePos increment below
                        // is skipped.
                        continue;
                    } else if (currentByte == 31) {
                        // placeholder byte expands to the version string
                        charPos = 0;
                        while (charPos < host.versionString.length()) {
                            glyphCodes[index][writePos] = glyphTable[glyphOffsets[glyphCodeSection] + (byte) host.versionString.charAt(charPos)];
                            glyphArgs[index][writePos] = glyphTable[glyphOffsets[glyphArgSection] + (byte) host.versionString.charAt(charPos)];
                            ++charPos;
                            ++writePos;
                        }
                        // Cancels the shared ++writePos below, because the loop already advanced
                        // once per character; a 3-character version grows the entry by exactly 3
                        // positions, and an empty one leaves writePos unchanged.
                        --writePos;
                    } else {
                        glyphCodes[index][writePos] = glyphTable[glyphOffsets[glyphCodeSection] + currentByte];
                        glyphArgs[index][writePos] = glyphTable[glyphOffsets[glyphArgSection] + currentByte];
                        // Entry 460 of table 0 is also kept as raw characters in host.world.text,
                        // one char per source byte.
                        if (index == 0 && segmentIndex == 460) {
                            host.world.text = new StringBuffer().append(host.world.text).append((char) currentByte).toString();
                        }
                    }
                    ++writePos;
                }
                if (index == 0) {
                    // segmentIndex now names the entry after the last separator, which becomes the
                    // scratch slot.
                    lineIndexBase = segmentIndex;
                }
            }
            resourceStream.close();
            resourceStream = null;
        } catch (IOException iOException) {
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Writes line into table 0's scratch entry and sets its end offset. It then lays the entry out
     * as a positioned row when layoutMode is -1 or higher, and appends it to the measured run for
     * lower values.
     */
    final void addText(int y, int x, int width, String line, int layoutMode) {
        loopIndex = 0;
        while (loopIndex < line.length()) {
            int value;
            // Characters above 500 are moved down by 848 before lookup, so 1000 maps to byte 152;
            // smaller characters are looked up unchanged.
            if ((value = line.charAt(loopIndex)) > 500) {
                value -= 848;
            }
            glyphCodes0[lineOffsets0[lineIndexBase] + loopIndex] = glyphTable[glyphOffsets[glyphCodeSection] + value];
            glyphArgs0[lineOffsets0[lineIndexBase] + loopIndex] = glyphTable[glyphOffsets[glyphArgSection] + value];
            ++loopIndex;
        }
        lineOffsets0[lineIndexBase + 1] = (short) (lineOffsets0[lineIndexBase] + line.length());
        if (layoutMode >= -1) {
            layoutRow(y, x, width, lineIndexBase, layoutMode);
        } else {
            measureLine(lineIndexBase);
        }
    }

    /**
     * Works like addText, but takes length bytes of data from offset, each read unsigned (0 to
     * 255) before lookup.
     */
    final void addBytes(int y, int x, int width, byte[] data, int offset, int length, int layoutMode) {
        loopIndex = 0;
        while (loopIndex < length) {
            int value = data[offset + loopIndex] & 255;
            glyphCodes0[lineOffsets0[lineIndexBase] + loopIndex] = glyphTable[glyphOffsets[glyphCodeSection] + value];
            glyphArgs0[lineOffsets0[lineIndexBase] + loopIndex] = glyphTable[glyphOffsets[glyphArgSection] + value];
            ++loopIndex;
        }
        lineOffsets0[lineIndexBase + 1] = (short) (lineOffsets0[lineIndexBase] + length);
        if (layoutMode >= -1) {
            layoutRow(y, x, width, lineIndexBase, layoutMode);
        } else {
            measureLine(lineIndexBase);
        }
    }

    /**
     * Appends row lineCount from table 0 entry lineIndex at (x, y), adjusting each glyph for mode
     * and totalling the row width. width works as an alignment factor: the start moves back by
     * lineWidth * width / 2, so 0 keeps it, 1 centres on it and 2 ends at it (width 40, factor 1
     * moves back 20).
     */
    final void layoutRow(int y, int x, int width, int lineIndex, int mode) {
        boolean vFlag;
        currentLine = lineCount;
        // Only the second row laid out (currentLine 1) on screens 5, 109 and 190 records a
        // position inside the row in host.world.fieldV.
        vFlag = currentLine == 1 && (host.world.screenId == 5 || host.world.screenId == 109 || host.world.screenId == 190);
        lineLength[currentLine] = (byte) (lineOffsets0[lineIndex + 1] - lineOffsets0[lineIndex]);
        // Starts at -(length - 1), so adding full glyph widths gives the overlapped width: glyphs
        // 8, 9 and 10 wide give 27 - 2 = 25.
        lineWidth[currentLine] = (short) (-(lineLength[currentLine] - 1));
        lineY[currentLine] = (short) y;
        lineX[currentLine] = (short) x;
        if (vFlag) {
            host.world.fieldV = 0;
        }
        loopIndex = 0;
        while (loopIndex < lineLength[currentLine]) {
            textKinds[currentLine][loopIndex] = glyphCodes0[lineOffsets0[lineIndex] + loopIndex];
            textCodes[currentLine][loopIndex] = glyphArgs0[lineOffsets0[lineIndex] + loopIndex];
            // Modes 1 and 2: kind 6 with code below 10 has its kind raised by the mode's shift
            // from section 205, kind 5 code 12 stays as it is, and any other glyph moves to the
            // next code. Modes other than 0, 1 and 2 leave glyphs unchanged.
            switch (mode) {
                default:
                    break;
                case 1:
                case 2: {
                    if (textKinds[currentLine][loopIndex] == 6 && textCodes[currentLine][loopIndex] < 10) {
                        textKinds[currentLine][loopIndex] += glyphTable[glyphOffsets[modeShiftSection] + mode];
                        break;
                    }
                    if (textKinds[currentLine][loopIndex] == 5 && textCodes[currentLine][loopIndex] == 12) break;
                    ++textCodes[currentLine][loopIndex];
                    break;
                }
                case 0: {
                    // Mode 0: kinds below 3, and kind 3 with code below 15, take the mode-0 shift.
                    // Kind 4, and kind 5 with code below 12, drop to strip 0 or 1 by their low
                    // bit; all other glyphs stay.
                    if (textKinds[currentLine][loopIndex] >= 3 && (textKinds[currentLine][loopIndex] != 3 || textCodes[currentLine][loopIndex] >= 15)) {
                        if (textKinds[currentLine][loopIndex] != 4 && (textKinds[currentLine][loopIndex] != 5 || textCodes[currentLine][loopIndex] >= 12)) break;
                        textKinds[currentLine][loopIndex] = (byte) (textKinds[currentLine][loopIndex] & 1);
                        // Kind 5 becomes strip 1, with its code raised by the row-length
                        // difference of strips 4 and 0 (21 - 18 = 3). Kind 4 becomes strip 0, and
                        // a code of 17 or more, too large for strip 0 because the width needs code
                        // + 1, moves to strip 1 starting at code 0.
                        if (textKinds[currentLine][loopIndex] == 1) {
                            textCodes[currentLine][loopIndex] += charWidths[4].length - charWidths[0].length;
                            break;
                        }
                        if (textKinds[currentLine][loopIndex] != 0 || textCodes[currentLine][loopIndex] + 1 < charWidths[0].length) break;
                        textKinds[currentLine][loopIndex] = 1;
                        textCodes[currentLine][loopIndex] -= charWidths[0].length - 1;
                        break;
                    }
                    textKinds[currentLine][loopIndex] = (byte) (textKinds[currentLine][loopIndex] + glyphTable[glyphOffsets[modeShiftSection] + mode]);
                    break;
                }
            }
            // Width uses strip kind & 15, so the kind's high bits only choose the image when
            // painting.
            lineWidth[currentLine] += charWidths[textKinds[currentLine][loopIndex] & 15][textCodes[currentLine][loopIndex] + 1] - charWidths[textKinds[currentLine][loopIndex] & 15][textCodes[currentLine][loopIndex]];
            if (vFlag) {
                // fieldV takes half the row width measured up to and including the second-to-last
                // glyph.
                if (loopIndex == lineLength[currentLine] - 2) {
                    host.world.fieldV = lineWidth[currentLine] / 2;
                }
            }
            ++loopIndex;
        }
        if (host.world.columnOffset > 0) {
            // A positive columnOffset adds itself minus half the width: width 40 with offset 30
            // becomes 40 + 30 - 20 = 50.
            lineWidth[currentLine] += host.world.columnOffset - lineWidth[currentLine] / 2;
        }
        lineY[currentLine] -= lineWidth[currentLine] * width / 2;
        if (vFlag) {
            // When hoverIndex is negative, the last glyph's width is added to fieldV.
            if (host.world.hoverIndex < 0 && lineLength[currentLine] > 0) {
                host.world.fieldV += charWidths[textKinds[currentLine][lineLength[currentLine] - 1] & 15][textCodes[currentLine][lineLength[currentLine] - 1] + 1] - charWidths[textKinds[currentLine][lineLength[currentLine] - 1] & 15][textCodes[currentLine][lineLength[currentLine] - 1]];
            }
        }
        ++lineCount;
    }

    /**
     * Appends table 0 entry idx to the run and recomputes wordSpan over the whole run. This class
     * never clears wordCount, so successive calls join their entries.
     */
    final void measureLine(int idx) {
        int oldCount = wordCount;
        wordCount += (lineOffsets0[idx + 1] - lineOffsets0[idx]);
        // Uses the same -(count - 1) start as layoutRow, so the result is the overlapped width of
        // the whole run.
        wordSpan = -(wordCount - 1);
        loopIndex = 0;
        while (loopIndex < wordCount - oldCount) {
            wordCodes[loopIndex + oldCount] = glyphCodes0[lineOffsets0[idx] + loopIndex];
            wordArgs[loopIndex + oldCount] = glyphArgs0[lineOffsets0[idx] + loopIndex];
            ++loopIndex;
        }
        loopIndex = 0;
        while (loopIndex < wordCount) {
            wordSpan += charWidths[wordCodes[loopIndex] & 15][wordArgs[loopIndex] + 1] - charWidths[wordCodes[loopIndex] & 15][wordArgs[loopIndex]];
            ++loopIndex;
        }
    }

    /**
     * Puts text into the scratch entry, casting each char to a byte before lookup. It then
     * measures the entry with drawLineAt, or also draws it, and returns its width.
     */
    private int drawText(String text, Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < text.length()) {
            byte ch = (byte) text.charAt(loopIndex);
            glyphCodes0[lineOffsets0[lineIndexBase] + loopIndex] = glyphTable[glyphOffsets[glyphCodeSection] + ch];
            glyphArgs0[lineOffsets0[lineIndexBase] + loopIndex] = glyphTable[glyphOffsets[glyphArgSection] + ch];
            ++loopIndex;
        }
        lineOffsets0[lineIndexBase + 1] = (short) (lineOffsets0[lineIndexBase] + text.length());
        return drawLineAt(lineIndexBase, graphics);
    }

    /**
     * Works like drawText, but takes length unsigned bytes of data from offset.
     */
    private int drawBytes(byte[] data, int offset, int length, Graphics graphics) {
        loopIndex = 0;
        while (loopIndex < length) {
            int value = data[offset + loopIndex] & 255;
            glyphCodes0[lineOffsets0[lineIndexBase] + loopIndex] = glyphTable[glyphOffsets[glyphCodeSection] + value];
            glyphArgs0[lineOffsets0[lineIndexBase] + loopIndex] = glyphTable[glyphOffsets[glyphArgSection] + value];
            ++loopIndex;
        }
        lineOffsets0[lineIndexBase + 1] = (short) (lineOffsets0[lineIndexBase] + length);
        return drawLineAt(lineIndexBase, graphics);
    }

    // Measures the stored line and, when graphics is given, draws it; returns its width.
    private int drawLineAt(int lineIdx, Graphics graphics) {
        int length = lineOffsets0[lineIdx + 1] - lineOffsets0[lineIdx];
        int width = -(length - 1);
        loopIndex = 0;
        while (loopIndex < length) {
            width += charWidths[glyphCodes0[lineOffsets0[lineIdx] + loopIndex] & 15][glyphArgs0[lineOffsets0[lineIdx] + loopIndex] + 1] - charWidths[glyphCodes0[lineOffsets0[lineIdx] + loopIndex] & 15][glyphArgs0[lineOffsets0[lineIdx] + loopIndex]];
            if (graphics != null) {
                // The row coordinate comes from lineIndex, firstLine and startX as set by
                // paintWrapped, at 11 pixels per row, and the pen continues from penX, so inline
                // text lands at the marker's place on that row.
                glyphX = startX + (lineIndex - firstLine) * 11 + glyphXShift[glyphCodes0[lineOffsets0[lineIdx] + loopIndex] & 15];
                glyphWidth = charWidths[glyphCodes0[lineOffsets0[lineIdx] + loopIndex] & 15][glyphArgs0[lineOffsets0[lineIdx] + loopIndex] + 1] - charWidths[glyphCodes0[lineOffsets0[lineIdx] + loopIndex] & 15][glyphArgs0[lineOffsets0[lineIdx] + loopIndex]];
                glyphY = penX;
                GameLogic.drawImageRegion(graphics, host.images2d[0][20 + (glyphCodes0[lineOffsets0[lineIdx] + loopIndex] >> 4)], charWidths[glyphCodes0[lineOffsets0[lineIdx] + loopIndex] & 15][glyphArgs0[lineOffsets0[lineIdx] + loopIndex]], glyphTops[glyphCodes0[lineOffsets0[lineIdx] + loopIndex] & 15], glyphWidth, glyphHeights[glyphCodes0[lineOffsets0[lineIdx] + loopIndex] & 15], glyphY, glyphX, Graphics.TOP | Graphics.LEFT);
                penX += glyphWidth - 1;
            }
            ++loopIndex;
        }
        return width;
    }

    /**
     * Draws every row built by layoutRow since the last call and then sets lineCount to 0, so rows
     * must be laid out again before each paint.
     */
    final void paintLines(Graphics graphics) {
        lineIndex = 0;
        while (lineIndex < lineCount) {
            penX = lineY[lineIndex];
            runIndex = 0;
            while (runIndex < lineLength[lineIndex]) {
                // Kind 126 draws nothing and steps the pen back one pixel.
                if (textKinds[lineIndex][runIndex] == 126) {
                    --penX;
                } else {
                    glyphX = lineX[lineIndex] + glyphXShift[textKinds[lineIndex][runIndex] & 15];
                    glyphY = penX;
                    glyphWidth = charWidths[textKinds[lineIndex][runIndex] & 15][textCodes[lineIndex][runIndex] + 1] - charWidths[textKinds[lineIndex][runIndex] & 15][textCodes[lineIndex][runIndex]];
                    // The image is host.images2d[0][20 + (kind >> 4)], and the source rectangle is
                    // the region of strip kind & 15 that starts at charWidths[s][code].
                    GameLogic.drawImageRegion(graphics, host.images2d[0][20 + (textKinds[lineIndex][runIndex] >> 4)], charWidths[textKinds[lineIndex][runIndex] & 15][textCodes[lineIndex][runIndex]], glyphTops[textKinds[lineIndex][runIndex] & 15], glyphWidth, glyphHeights[textKinds[lineIndex][runIndex] & 15], glyphY, glyphX, Graphics.TOP | Graphics.LEFT);
                    penX += glyphWidth - 1;
                }
                ++runIndex;
            }
            ++lineIndex;
        }
        lineCount = 0;
    }

    /**
     * Draws the run built by measureLine from pen position x, with y as the row coordinate; unlike
     * paintLines, it leaves the run in place.
     */
    final void paintAt(Graphics graphics, int x, int y) {
        penX = x;
        runIndex = 0;
        while (runIndex < wordCount) {
            if (wordCodes[runIndex] == 126) {
                --penX;
            } else {
                glyphX = y + glyphXShift[wordCodes[runIndex] & 15];
                glyphY = penX;
                glyphWidth = charWidths[wordCodes[runIndex] & 15][wordArgs[runIndex] + 1] - charWidths[wordCodes[runIndex] & 15][wordArgs[runIndex]];
                GameLogic.drawImageRegion(graphics, host.images2d[0][20 + (wordCodes[runIndex] >> 4)], charWidths[wordCodes[runIndex] & 15][wordArgs[runIndex]], glyphTops[wordCodes[runIndex] & 15], glyphWidth, glyphHeights[wordCodes[runIndex] & 15], glyphY, glyphX, Graphics.TOP | Graphics.LEFT);
                penX += glyphWidth - 1;
            }
            ++runIndex;
        }
    }

    /**
     * Appends to entry 246 of table 1, whose end offset lineOffsets[1][247] serves as a write
     * cursor. It writes an optional header of a sprite name and playerId, then the glyphs of
     * table-1 entry textId with markers expanded; entryId -1 skips the header.
     */
    final void appendEntry(byte entryId, int playerId, int textId, int iconPlayerId, int statWins, int statLosses) {
        if (entryId != -1) {
            // A non-empty entry 246 gets "&&" before the new header.
            if (lineOffsets[1][246] != lineOffsets[1][247]) {
                appendString("&&");
            }
            // entryId is read unsigned, so -2 selects name 254, which spans spriteOffsets[254] to
            // spriteOffsets[255].
            appendByteRange(host.world.spriteData, host.world.spriteOffsets[entryId & 255], host.world.spriteOffsets[(entryId & 255) + 1] - host.world.spriteOffsets[entryId & 255]);
            appendString(new StringBuffer().append(", ").append(playerId).append("': ").toString());
        }
        // Copying stops early once the cursor reaches table 1's capacity of 41149 positions.
        for (int i = lineOffsets[1][textId]; i < lineOffsets[1][textId + 1] && (lineOffsets[1][247] & 65535) < glyphCodes1.length; ++i) {
            // Marker arg 1 inserts the icon player's name bytes from imageData, and arg 2 inserts
            // wins and losses as "3:1"; markers with other args are dropped.
            if (glyphCodes[1][i] == 32) {
                switch (glyphArgs[1][i]) {
                    case 1: {
                        appendByteRange(host.world.imageData, host.world.glyphOffsets[host.world.glyphIndex[iconPlayerId]] & 65535, (host.world.glyphOffsets[host.world.glyphIndex[iconPlayerId] + 1] & 65535) - (host.world.glyphOffsets[host.world.glyphIndex[iconPlayerId]] & 65535));
                        break;
                    }
                    case 2: {
                        appendString(new StringBuffer().append(statWins).append(":").append(statLosses).toString());
                        break;
                    }
                }
                continue;
            }
            glyphCodes[1][lineOffsets[1][247] & 65535] = glyphCodes[1][i];
            glyphArgs[1][lineOffsets[1][247] & 65535] = glyphArgs[1][i];
            // The cursor is a short, so past 32767 it turns negative, and the & 65535 reads
            // restore it: -25536 reads as 40000.
            ++lineOffsets[1][247];
        }
    }

    /**
     * Appends text at the table-1 cursor, or nothing at all when it would reach capacity, so text
     * is never cut part way.
     */
    private void appendString(String text) {
        if ((lineOffsets[1][247] & 65535) + text.length() >= glyphCodes1.length) {
            return;
        }
        int i = 0;
        while (i < text.length()) {
            glyphCodes[1][i + (lineOffsets[1][247] & 65535)] = glyphTable[glyphOffsets[glyphCodeSection] + text.charAt(i)];
            glyphArgs[1][i + (lineOffsets[1][247] & 65535)] = glyphTable[glyphOffsets[glyphArgSection] + text.charAt(i)];
            ++i;
        }
        lineOffsets[1][247] += text.length();
    }

    /**
     * Works like appendString for length unsigned bytes of data from offset, with the same
     * all-or-nothing capacity check.
     */
    private void appendByteRange(byte[] data, int offset, int length) {
        if ((lineOffsets[1][247] & 65535) + length >= glyphCodes1.length) {
            return;
        }
        int i = 0;
        while (i < length) {
            int value = data[offset + i] & 255;
            glyphCodes[1][i + (lineOffsets[1][247] & 65535)] = glyphTable[glyphOffsets[glyphCodeSection] + value];
            glyphArgs[1][i + (lineOffsets[1][247] & 65535)] = glyphTable[glyphOffsets[glyphArgSection] + value];
            ++i;
        }
        lineOffsets[1][247] += length;
    }

    // Splits the text entry into lines that fit the given width.
    final void wrapLines(int y, int x, int width, int height, int spare, int startIndex, int align) {
        breakPos = 0;
        breakCount = 0;
        // Always wraps a table-1 entry; paintWrapped reads the same styleIndex.
        styleIndex = 1;
        lineBreaks[0] = lineOffsets[styleIndex][startIndex];
        rowWidth = 0;
        charPosX = lineOffsets[styleIndex][startIndex] & 65535;
        while (charPosX < (lineOffsets[styleIndex][startIndex + 1] & 65535)) {
            // A break may follow kind 5 code 12 unless the next code lies in 90 to 111; code -1
            // marks a forced break.
            if (glyphCodes[styleIndex][charPosX] == 5 && glyphArgs[styleIndex][charPosX] == 12 && (glyphArgs[styleIndex][charPosX + 1] < 90 || glyphArgs[styleIndex][charPosX + 1] >= 112) || glyphCodes[styleIndex][charPosX] == -1) {
                breakPos = charPosX + 1;
                breakWidth = rowWidth;
            }
            if (glyphCodes[styleIndex][charPosX] == 32) {
                // A marker counts one pixel less and then adds the width of its replacement,
                // measured by calling the draw helpers with null graphics.
                --rowWidth;
                switch (glyphArgs[styleIndex][charPosX]) {
                    case 8: {
                        rowWidth += drawLineAt(462, null);
                        break;
                    }
                    case 9: {
                        rowWidth += drawLineAt(461, null);
                        break;
                    }
                    case 19: {
                        if (host.world.screenId == 142) {
                            rowWidth += drawBytes(host.world.imageData, host.world.glyphOffsets[host.world.iconIndex[host.world.currentIndex4]] & 65535, (host.world.glyphOffsets[host.world.iconIndex[host.world.currentIndex4] + 1] & 65535) - (host.world.glyphOffsets[host.world.iconIndex[host.world.currentIndex4]] & 65535), null);
                            break;
                        }
                        if (host.world.screenId == 92) {
                            short entryIndex = host.world.auxShorts[host.world.currentIndex4 - 31];
                            rowWidth += drawBytes(host.world.imageData, host.world.glyphOffsets[host.world.glyphIndex[entryIndex]] & 65535, (host.world.glyphOffsets[host.world.glyphIndex[entryIndex] + 1] & 65535) - (host.world.glyphOffsets[host.world.glyphIndex[entryIndex]] & 65535), null);
                            break;
                        }
                        if (host.world.screenId == 65) {
                            rowWidth += drawLineAt(356 + host.world.currentIndex4, null);
                            break;
                        }
                        // Uses glyphIndex for curRef when it is non-negative, otherwise
                        // cachedLengths.
                        int entityRef = host.world.glyphIndex[host.world.curRef] >= 0 ? (host.world.glyphIndex[host.world.curRef]) : (host.world.cachedLengths[host.world.curRef]);
                        rowWidth += drawBytes(host.world.imageData, host.world.glyphOffsets[entityRef] & 65535, (host.world.glyphOffsets[entityRef + 1] & 65535) - (host.world.glyphOffsets[entityRef] & 65535), null);
                        break;
                    }
                    case 18: {
                        if (host.world.screenId == 64 || host.world.screenId == 142) {
                            rowWidth += drawLineAt(261 + host.world.currentIndex4, null);
                            break;
                        }
                        rowWidth += drawBytes(host.world.spriteData, host.world.spriteOffsets[host.world.cardSuit], host.world.spriteOffsets[host.world.cardSuit + 1] - host.world.spriteOffsets[host.world.cardSuit], null);
                        break;
                    }
                    case 10: {
                        rowWidth += drawBytes(host.world.spriteData, host.world.spriteOffsets[host.world.currentIndex4], host.world.spriteOffsets[host.world.currentIndex4 + 1] - host.world.spriteOffsets[host.world.currentIndex4], null);
                        break;
                    }
                    case 16: {
                        rowWidth += drawLineAt(250 + host.world.keyBytes[host.world.currentIndex3], null);
                        break;
                    }
                    case 22: {
                        rowWidth += drawText(host.world.count == 6 ? (host.world.labels[host.world.selectedIndex * 3 + 2]) : new StringBuffer().append(host.textStrings[1][host.world.level3]).append("45").append(host.world.codeLetters[host.world.count]).append(host.world.userId).toString(), null);
                        break;
                    }
                    case 23: {
                        rowWidth += drawText(new StringBuffer().append("").append(host.world.userId).toString(), null);
                        break;
                    }
                    case 29: {
                        rowWidth += drawText(host.textStrings[0][host.world.level3], null);
                        break;
                    }
                    case 30: {
                        rowWidth += drawText(host.textStrings[2][host.world.level3], null);
                        break;
                    }
                    case 15: {
                        rowWidth += drawText(new StringBuffer().append("").append(host.world.pendingCount).toString(), null);
                        break;
                    }
                    case 13: {
                        rowWidth += drawLineAt(host.world.modeFlag == 0 ? 312 + glyphTable[glyphOffsets[9] + host.world.eventTimes[host.world.eventCount - 1]] : 303 + host.world.eventTimes[host.world.eventCount - 1], null);
                        break;
                    }
                    case 14: {
                        rowWidth += drawText(GameLogic.formatMoney(host.world.screenId == 157 ? host.world.fieldW : host.world.pendingAmount), null);
                        break;
                    }
                    case 12: {
                        rowWidth += drawLineAt(434 + host.world.delays[host.world.currentIndex4], null);
                        break;
                    }
                    case 17: {
                        // Screens 156, 157 and 158 use turn plus this index's injuryDays, and
                        // screen 171 uses countD, both wrapped by a length from packedShorts
                        // chosen by seedA & 3. Screens 94 and 96 pick capB while turn is below it,
                        // else capA. Other screens pick 243 for turns 59 to 242, else 59.
                        int targetDay = host.world.screenId == 156 || host.world.screenId == 157 || host.world.screenId == 158 || host.world.screenId == 171 ? (host.world.screenId == 171 ? host.world.countD : host.world.turn + (host.world.injuryDays[host.world.currentIndex4] & 255)) % host.packedShorts[host.packedShortOffsets[2] + (host.world.seedA & 3) * 12 + 11] : host.world.screenId == 94 || host.world.screenId == 96 ? (host.world.turn < host.world.capB ? host.world.capB : host.world.capA) : host.world.turn >= 59 && host.world.turn < 243 ? 243 : 59;
                        // seedA is passed plus one when targetDay is not after turn.
                        rowWidth += drawText(host.world.formatDate(targetDay, host.world.seedA + (targetDay <= host.world.turn ? 1 : 0), true), null);
                        break;
                    }
                    case 28: {
                        rowWidth += drawText(hostNames[0], null);
                        break;
                    }
                    case 24: {
                        rowWidth += drawText(new StringBuffer().append("").append(host.world.responseCode).toString(), null);
                        break;
                    }
                    case 25: {
                        rowWidth += drawText(new StringBuffer().append("").append(-host.controller.amount).toString(), null);
                        break;
                    }
                    case 11: {
                        rowWidth += drawText(new StringBuffer().append("").append(host.world.limitValue).toString(), null);
                        break;
                    }
                    case 20:
                    case 21: {
                        break;
                    }
                    default: {
                        rowWidth += drawText("nullissimo", null);
                    }
                }
            } else if (glyphCodes[styleIndex][charPosX] != -1) {
                // Ordinary glyphs add width minus one; the -1 separator adds nothing.
                rowWidth += -1 + (charWidths[glyphCodes[styleIndex][charPosX] & 15][glyphArgs[styleIndex][charPosX] + 1] - charWidths[glyphCodes[styleIndex][charPosX] & 15][glyphArgs[styleIndex][charPosX]]);
            }
            // A line ends when the width passes the limit and a break point lies after the current
            // line's start, or at a forced break; a stretch with no break point keeps growing past
            // width.
            if (rowWidth > width && breakPos > (lineBreaks[breakCount] & 65535) || glyphCodes[styleIndex][charPosX] == -1) {
                ++breakCount;
                lineBreaks[breakCount] = (short) breakPos;
                // Odd align centres: width 100 with breakWidth 80 starts 10 further along, while
                // even align starts at y.
                lineStartX[breakCount - 1] = (short) (y + (width - breakWidth) * (align & 1) / 2);
                // Scanning resumes right after the break, so glyphs past it are measured again for
                // the next line.
                charPosX = breakPos - 1;
                rowWidth = 0;
            }
            // Kind 6 codes 12 and 13 allow a break after them; this is recorded after the width
            // check, so it only serves later glyphs.
            if (glyphCodes[styleIndex][charPosX] == 6 && (glyphArgs[styleIndex][charPosX] == 12 || glyphArgs[styleIndex][charPosX] == 13)) {
                breakPos = charPosX + 1;
                breakWidth = rowWidth;
            }
            ++charPosX;
        }

        // Remaining width becomes a last line ending at the entry's end; when rowWidth is 0, for
        // example right after a forced break, no line is added.
        if (rowWidth > 0) {
            ++breakCount;
            lineStartX[breakCount - 1] = (short) (y + (width - rowWidth) * (align & 1) / 2);
            lineBreaks[breakCount] = lineOffsets[styleIndex][startIndex + 1];
        }
        // Align 3 centres vertically when the lines fit: height 66 with 3 lines of 11 pixels
        // starts (66 - 33) / 2 = 16 further; otherwise x is used as it is.
        startX = x + (align == 3 && breakCount * 11 < height ? (height - breakCount * 11) / 2 : 0);
        // visibleLines is the whole number of 11-pixel rows, so height 66 shows 6; firstLine
        // returns to the top.
        visibleLines = height / 11;
        firstLine = 0;
    }

    /**
     * Draws lines firstLine to firstLine + visibleLines - 1, stopping at breakCount, and then
     * updates atTop and atBottom. An exception ends the frame's painting and leaves both flags as
     * they were.
     */
    final void paintWrapped(Graphics graphics) {
        try {
            lineIndex = firstLine;
            while (lineIndex < firstLine + visibleLines && lineIndex < breakCount) {
                penX = lineStartX[lineIndex];
                runIndex = lineBreaks[lineIndex] & 65535;
                while (runIndex < (lineBreaks[lineIndex + 1] & 65535)) {
                    // Code -1 separators draw nothing and do not move the pen.
                    if (glyphCodes[styleIndex][runIndex] != -1) {
                        glyphX = startX + (lineIndex - firstLine) * 11 + glyphXShift[glyphCodes[styleIndex][runIndex] & 15];
                        glyphY = penX;
                        // Markers draw their replacement at the pen through the same helpers as
                        // wrapLines, which advance penX themselves; the --penX below matches the
                        // one pixel wrapLines subtracted for the marker.
                        if (glyphCodes[styleIndex][runIndex] == 32) {
                            switch (glyphArgs[styleIndex][runIndex]) {
                                case 8: {
                                    // The rowWidth totals made here are not read in this method,
                                    // and wrapLines sets rowWidth to 0 before its own use.
                                    rowWidth += drawLineAt(462, graphics);
                                    break;
                                }
                                case 9: {
                                    rowWidth += drawLineAt(461, graphics);
                                    break;
                                }
                                case 19: {
                                    if (host.world.screenId == 142) {
                                        rowWidth += drawBytes(host.world.imageData, host.world.glyphOffsets[host.world.iconIndex[host.world.currentIndex4]] & 65535, (host.world.glyphOffsets[host.world.iconIndex[host.world.currentIndex4] + 1] & 65535) - (host.world.glyphOffsets[host.world.iconIndex[host.world.currentIndex4]] & 65535), graphics);
                                        break;
                                    }
                                    if (host.world.screenId != 92) {
                                        if (host.world.screenId == 65) {
                                            rowWidth += drawLineAt(356 + host.world.currentIndex4, graphics);
                                            break;
                                        }
                                        int entityRef = host.world.glyphIndex[host.world.curRef] >= 0 ? (host.world.glyphIndex[host.world.curRef]) : (host.world.cachedLengths[host.world.curRef]);
                                        rowWidth += drawBytes(host.world.imageData, host.world.glyphOffsets[entityRef] & 65535, (host.world.glyphOffsets[entityRef + 1] & 65535) - (host.world.glyphOffsets[entityRef] & 65535), graphics);
                                        break;
                                    }
                                    short entryIndex = host.world.auxShorts[host.world.currentIndex4 - 31];
                                    rowWidth += drawBytes(host.world.imageData, host.world.glyphOffsets[host.world.glyphIndex[entryIndex]] & 65535, (host.world.glyphOffsets[host.world.glyphIndex[entryIndex] + 1] & 65535) - (host.world.glyphOffsets[host.world.glyphIndex[entryIndex]] & 65535), graphics);
                                    break;
                                }
                                case 18: {
                                    if (host.world.screenId == 64 || host.world.screenId == 142) {
                                        rowWidth += drawLineAt(261 + host.world.currentIndex4, graphics);
                                        break;
                                    }
                                    rowWidth += drawBytes(host.world.spriteData, host.world.spriteOffsets[host.world.cardSuit], host.world.spriteOffsets[host.world.cardSuit + 1] - host.world.spriteOffsets[host.world.cardSuit], graphics);
                                    break;
                                }
                                case 10: {
                                    rowWidth += drawBytes(host.world.spriteData, host.world.spriteOffsets[host.world.currentIndex4], host.world.spriteOffsets[host.world.currentIndex4 + 1] - host.world.spriteOffsets[host.world.currentIndex4], graphics);
                                    break;
                                }
                                case 16: {
                                    rowWidth += drawLineAt(250 + host.world.keyBytes[host.world.currentIndex3], graphics);
                                    break;
                                }
                                case 22: {
                                    rowWidth += drawText(host.world.count == 6 ? (host.world.labels[host.world.selectedIndex * 3 + 2]) : new StringBuffer().append(host.textStrings[1][host.world.level3]).append("45").append(host.world.codeLetters[host.world.count]).append(host.world.userId).toString(), graphics);
                                    break;
                                }
                                case 23: {
                                    rowWidth += drawText(new StringBuffer().append("").append(host.world.userId).toString(), graphics);
                                    break;
                                }
                                case 29: {
                                    rowWidth += drawText(host.textStrings[0][host.world.level3], graphics);
                                    break;
                                }
                                case 30: {
                                    rowWidth += drawText(host.textStrings[2][host.world.level3], graphics);
                                    break;
                                }
                                case 15: {
                                    rowWidth += drawText(new StringBuffer().append("").append(host.world.pendingCount).toString(), graphics);
                                    break;
                                }
                                case 13: {
                                    rowWidth += drawLineAt(host.world.modeFlag == 0 ? 312 + glyphTable[glyphOffsets[9] + host.world.eventTimes[host.world.eventCount - 1]] : 303 + host.world.eventTimes[host.world.eventCount - 1], graphics);
                                    break;
                                }
                                case 14: {
                                    rowWidth += drawText(GameLogic.formatMoney(host.world.screenId == 157 ? host.world.fieldW : host.world.pendingAmount), graphics);
                                    break;
                                }
                                case 12: {
                                    rowWidth += drawLineAt(434 + host.world.delays[host.world.currentIndex4], graphics);
                                    break;
                                }
                                case 17: {
                                    int targetDay = host.world.screenId == 156 || host.world.screenId == 157 || host.world.screenId == 158 || host.world.screenId == 171 ? (host.world.screenId == 171 ? host.world.countD : host.world.turn + (host.world.injuryDays[host.world.currentIndex4] & 255)) % host.packedShorts[host.packedShortOffsets[2] + (host.world.seedA & 3) * 12 + 11] : host.world.screenId == 94 || host.world.screenId == 96 ? (host.world.turn < host.world.capB ? host.world.capB : host.world.capA) : host.world.turn >= 59 && host.world.turn < 243 ? 243 : 59;
                                    rowWidth += drawText(host.world.formatDate(targetDay, host.world.seedA + (targetDay <= host.world.turn ? 1 : 0), true), graphics);
                                    break;
                                }
                                case 28: {
                                    rowWidth += drawText(hostNames[0], graphics);
                                    break;
                                }
                                case 24: {
                                    rowWidth += drawText(new StringBuffer().append("").append(host.world.responseCode).toString(), graphics);
                                    break;
                                }
                                case 25: {
                                    rowWidth += drawText(new StringBuffer().append("").append(-host.controller.amount).toString(), graphics);
                                    break;
                                }
                                case 11: {
                                    rowWidth += drawText(new StringBuffer().append("").append(host.world.limitValue).toString(), graphics);
                                    break;
                                }
                                case 20:
                                case 21: {
                                    break;
                                }
                                default: {
                                    drawText("nullissimo", graphics);
                                }
                            }
                            --penX;
                        } else {
                            glyphWidth = charWidths[glyphCodes[styleIndex][runIndex] & 15][glyphArgs[styleIndex][runIndex] + 1] - charWidths[glyphCodes[styleIndex][runIndex] & 15][glyphArgs[styleIndex][runIndex]];
                            GameLogic.drawImageRegion(graphics, host.images2d[0][20 + (glyphCodes[styleIndex][runIndex] >> 4)], charWidths[glyphCodes[styleIndex][runIndex] & 15][glyphArgs[styleIndex][runIndex]], glyphTops[glyphCodes[styleIndex][runIndex] & 15], glyphWidth, glyphHeights[glyphCodes[styleIndex][runIndex] & 15], glyphY, glyphX, Graphics.TOP | Graphics.LEFT);
                            penX += glyphWidth - 1;
                        }
                    }
                    ++runIndex;
                }
                ++lineIndex;
            }
            // atTop holds when the first line is shown; atBottom holds when the last wrapped line
            // falls within the visible rows.
            atTop = firstLine == 0;
            atBottom = firstLine + visibleLines >= breakCount;
        } catch (Exception exception) {
            return;
        }
    }

}
