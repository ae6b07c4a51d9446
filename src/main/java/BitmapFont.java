import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class loads and renders a bitmap font.
 */
public final class BitmapFont
{
    // Font image.
    private Image image;
    
    // Font header data.
    private byte spaceWidth;
    private byte lineHeight;
    private byte descent;
    
    // Flags to indicate the characters included in the font.
    // bit 0 set  = symbols ! to /
    // bit 1 set  = numbers 0-9
    // bit 2 set  = symbols :-@
    // bit 3 set  = uppercase letters A-Z
    // bit 4 set  = symbols [-`
    // bit 5 set  = lowercase letters a-z
    // bit 6 set  = remaining symbols {-~
    private byte charSetFlags;

    // Number of glyphs.
    private byte glyphCount;
    
    // Glyph width and offset data.
    private short[] glyphOffsets; 
    private byte[]  glyphWidths;

    //
    // Constructor.
    //
    public BitmapFont(Image fontImage, String dataFile)
    {
        image = fontImage;
        loadFont(dataFile);
    }
    
    //
    // Gets the image index mapped to the specified ASCII character.
    // Returns -100 for a space and -1 if the font lacks the character.
    //
    private int charIndex(char inChar)
    {
        // Stays -1 whenever the character's set is absent or the character lies past '~'. Callers
        // then draw a 4-pixel placeholder box.
        int index = -1;
        int ascii = inChar;

        byte    currentCharSet;
        int     charIncrement;
        
        if (inChar == 32)
            return -100;
        else
        {
            // Get the flag for the char set in which the character falls.
            if ((ascii >= 33) && (ascii < 48)) // First symbol set.
                currentCharSet = 0x01;
            else if ((ascii >= 48) && (ascii < 58)) // Numbers.
                currentCharSet = 0x02;
            else if ((ascii >= 58) && (ascii < 65)) // Second symbol set.
                currentCharSet = 0x04;
            else if ((ascii >= 65) && (ascii < 91)) // Uppercase.
                currentCharSet = 0x08;
            else if ((ascii >= 91) && (ascii < 97)) // Third symbol set.
                currentCharSet = 0x10;
            else if ((ascii >= 97) && (ascii < 123)) // Lowercase.
                currentCharSet = 0x20;
            else // Fourth symbol set.
                currentCharSet = 0x40;

            // Index counted from '!' as if every set were present. For example, 'A' (65) gives 32,
            // which is 15 + 10 + 7.
            charIncrement = ascii - 33;

            // Sets missing from the font take no room in the glyph arrays.
            switch (currentCharSet)
            {
                // Each case takes off the sizes of the absent sets that come before it, because
                // loadFont packs only the present sets, in bit order.
                case 0x01: // Was '!'-'/'.
                if (hasPunctuation())
                    return charIncrement;
                else
                    break;
                
                case 0x02: // Was '0'-'9'.
                if (!hasPunctuation())
                    charIncrement -= 15; // Punctuation set absent.
                if (hasDigits())
                    return charIncrement;
                else
                    break;
                
                case 0x04: // Was ':'-'@'.
                if (!hasPunctuation())
                    charIncrement -= 15; // Punctuation set absent.
                if (!hasDigits())
                    charIncrement -= 10; // Digit set absent.
                if (hasSecondSymbols())
                    return charIncrement;
                else
                    break;

                case 0x08: // Was 'A'-'Z'.
                if (!hasPunctuation())
                    charIncrement -= 15; // Punctuation set absent.
                if (!hasDigits())
                    charIncrement -= 10; // Digit set absent.
                if (!hasSecondSymbols())
                    charIncrement -= 7; // ':'-'@' set absent.
                if (hasUpperCase())
                    return charIncrement;
                else
                    break;
                
                case 0x10: // Was '['-'`'.
                if (!hasPunctuation())
                    charIncrement -= 15; // Punctuation set absent.
                if (!hasDigits())
                    charIncrement -= 10; // Digit set absent.
                if (!hasSecondSymbols())
                    charIncrement -= 7; // ':'-'@' set absent.
                if (!hasUpperCase())
                    charIncrement -= 26; // 'A'-'Z' set absent.
                if (hasThirdSymbols())
                    return charIncrement;
                else
                    break;
                
                case 0x20: // Was 'a'-'z'.
                if (!hasPunctuation())
                    charIncrement -= 15; // Punctuation set absent.
                if (!hasDigits())
                    charIncrement -= 10; // Digit set absent.
                if (!hasSecondSymbols())
                    charIncrement -= 7; // ':'-'@' set absent.
                if (!hasUpperCase())
                    charIncrement -= 26; // 'A'-'Z' set absent.
                if (!hasThirdSymbols())
                    charIncrement -= 6; // '['-'`' set absent.
                if (hasLowerCase())
                    return charIncrement;
                else
                    break;

                // Everything above '}' also lands here, including control characters and any char
                // past 126, which has no glyph.
                case 0x40: // Was '{'-'~'.
                if (!hasPunctuation())
                    charIncrement -= 15; // Punctuation set absent.
                if (!hasDigits())
                    charIncrement -= 10; // Digit set absent.
                if (!hasSecondSymbols())
                    charIncrement -= 7; // ':'-'@' set absent.
                if (!hasUpperCase())
                    charIncrement -= 26; // 'A'-'Z' set absent.
                if (!hasThirdSymbols())
                    charIncrement -= 6; // '['-'`' set absent.
                if (!hasLowerCase())
                    charIncrement -= 26; // 'a'-'z' set absent.

                // Tested directly because no helper covers bit 6.
                if ((charSetFlags & 0x40) == 0x40 && ascii < 127)
                    return charIncrement;
                else
                    break;

                default:
                break;
            }
        }

        // Any character whose set is absent falls through to here.
        return index;
    }
	
    //
    // Returns a boolean indicating whether the font object contains all the 
    // symbols '!' to '/' of the font.  
    // Used in the previous method.
    //
    private boolean hasPunctuation()
    {
        boolean hasCharSet = false;
        // Bit 0. Each has... helper below tests the next bit up, bits 0 to 5 in order.
        if ((charSetFlags & 0x01) == 0x01)
            hasCharSet = true;
        return hasCharSet;
    }
    
    //
    // Returns a boolean indicating whether the font object contains all the 
    // numbers characters of the font. Used in the previous method.
    //
    private boolean hasDigits()
    {
        boolean hasCharSet = false;
        if ((charSetFlags & 0x02) == 0x02)
            hasCharSet = true;
        return hasCharSet;
    }
	
    //
    // Returns a boolean indicating whether the font object contains all 
    // the symbols ':' to '@' in the font. Used in the previous method.
    //
    private boolean hasSecondSymbols()
    {
        boolean hasCharSet = false;
        if ((charSetFlags & 0x04) == 0x04)
            hasCharSet = true;
        return hasCharSet;
    }

    //
    // Returns a boolean indicating whether the font object contains all 
    // the upper case letters in the font. Used in the previous method.
    //
    private boolean hasUpperCase()
    {
        boolean hasCharSet = false;
        if ((charSetFlags & 0x08) == 0x08)
            hasCharSet = true;
        return hasCharSet;
    }

    //
    // Returns a boolean indicating whether the font object contains all 
    // the symbols '[' to '`' in the font. Used in the previous method.
    //
    private boolean hasThirdSymbols()
    {
        boolean hasCharSet = false;
        if ((charSetFlags & 0x10) == 0x10)
            hasCharSet = true;
        return hasCharSet;
    }

    //
    // Returns a boolean indicating whether the font object contains all 
    // the lower case letters in the font. Used in the previous method.
    //
    private boolean hasLowerCase()
    {
        boolean hasCharSet = false;
        if ((charSetFlags & 0x20) == 0x20)
            hasCharSet = true;
        return hasCharSet;
    }

    //
    // Returns the height of the font.
    //
    public final int getHeight()  
    { 
        // Also the clip height of every glyph and the height of the placeholder box.
        return lineHeight; 
    }

    //
    // Gets the pixel width of the specified string.
    //
    public final int stringWidth(String inString)
    {
        int width = 0;
        
        // A null string throws here. An empty string gives 0.
        for (int a = 0; a < inString.length(); a++)
        {
            char currentChar = inString.charAt(a);
            int index = charIndex(currentChar);
            
            // The 4 matches the width that drawString advances over a missing glyph, so measured
            // and drawn widths agree.
            if (index == -100)
                width += spaceWidth;
            else
                width += ((index >= 0) ? glyphWidths[index] : 4);
        }
        
        return width;
    }
    
    //
    // Renders the specified string to the buffer at the specified x, y 
    // coordinates and anchor point. Anchoring is done using the Graphics 
    // class anchor constants.
    //
    public final void drawString(Graphics buffer, String inString, int inX, 
                                 int inY, int anchorPoint)
    {
        byte anchorX = Graphics.LEFT;
        byte anchorY = Graphics.TOP;
        int textX = inX;
        int textY = inY;
        // Measured before drawing so that the x anchor can be applied.
        int textWidth = stringWidth(inString);

        // The clip and colour are changed for each glyph, so both are saved here and restored once
        // every glyph is drawn.
        int oldClipX = buffer.getClipX();
        int oldClipY = buffer.getClipY();
        int oldClipWidth = buffer.getClipWidth();
        int oldClipHeight = buffer.getClipHeight();

        int oldColour = buffer.getColor();
        
        // Colour for the boxes of missing glyphs.
        buffer.setColor(0x00FFFFFF);

        // Default horizontal text alignment to Graphics.LEFT.
        // Get the horizontal...
        if ((anchorPoint & Graphics.HCENTER) == Graphics.HCENTER)
            anchorX = Graphics.HCENTER;
        // Tested after HCENTER, so RIGHT wins when both bits are set. Any other horizontal bit
        // leaves LEFT.
        if ((anchorPoint & Graphics.RIGHT) == Graphics.RIGHT)
            anchorX = Graphics.RIGHT;
            // ...and vertical anchor point from the flag.
        if ((anchorPoint & Graphics.VCENTER) == Graphics.VCENTER)
            anchorY = Graphics.VCENTER;
        // Later checks win: BASELINE beats BOTTOM, and BOTTOM beats VCENTER.
        if ((anchorPoint & Graphics.BOTTOM) == Graphics.BOTTOM)
            anchorY = Graphics.BOTTOM;
        if ((anchorPoint & Graphics.BASELINE) == Graphics.BASELINE)
            anchorY = Graphics.BASELINE;

        // Adjust the x point accordingly.
        if (anchorX == Graphics.HCENTER)
            textX -= (textWidth >> 1);
        if (anchorX == Graphics.RIGHT)
            textX -= textWidth;

        if (anchorY == Graphics.VCENTER)
            textY -= (lineHeight >> 1);
        if (anchorY == Graphics.BOTTOM)
            textY -= lineHeight;
        // The baseline is taken as descent pixels below the top of the line box.
        if (anchorY == Graphics.BASELINE)
            textY -= descent;

        // Render each glyph in the string.
        for (int a = 0; a < inString.length(); a++)
        {
            char currentChar = inString.charAt(a);

            // Get the glyph index.
            int index = charIndex(currentChar);
            // The whole font strip is drawn shifted left by the glyph's offset. The clip rectangle
            // limits the drawing to that one glyph's cell.
            if (index >= 0)
            {
                // Clip the destination for the glyph.
                buffer.setClip(textX, textY, glyphWidths[index], lineHeight);
                buffer.drawImage(image, textX - glyphOffsets[index], textY, 
                                   Graphics.LEFT | Graphics.TOP);
                textX += glyphWidths[index];
            }
            else
            {
                if (index == -100)
                    textX += spaceWidth;
                else
                {
                    // Render a default outlined box.
                    buffer.setClip(textX, textY, 4, lineHeight);
                    // A 3 by (lineHeight-1) outline fills the 4 by lineHeight cell, since drawRect
                    // covers width+1 by height+1 pixels.
                    buffer.drawRect(textX, textY, 3, lineHeight-1);
                    textX += 4;
                }
            }
        }
        
        // Restored even when the string is empty, because the clip is only changed inside the
        // loop.
        buffer.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        buffer.setColor(oldColour);
    }
	
    //
    // Reads the font header and the offset and width of each glyph.
    //
    private void loadFont(String rawBytesFile)
    {
        int a = 0; // Start of the next set in the glyph arrays.
        glyphCount = 0;

        // The resource is looked up through String's class, so a relative name resolves against
        // that class's package. Pass an absolute "/..." path.
        DataInputStream dataStream = new DataInputStream(
                rawBytesFile.getClass().getResourceAsStream(rawBytesFile));
        try
        {
            spaceWidth = dataStream.readByte();
            lineHeight = dataStream.readByte();
            descent = dataStream.readByte();
            // The next four bytes are space width, line height, descent and the set flags, in that
            // order. They must match the file layout described below.
            charSetFlags = dataStream.readByte();

            // Work out how many characters there are.
            if ((charSetFlags & 0x01) == 0x01)
                glyphCount += 15;
            if ((charSetFlags & 0x02) == 0x02)
                glyphCount += 10;
            if ((charSetFlags & 0x04) == 0x04)
                glyphCount += 7;
            if ((charSetFlags & 0x08) == 0x08)
                glyphCount += 26;
            if ((charSetFlags & 0x10) == 0x10)
                glyphCount += 6;
            if ((charSetFlags & 0x20) == 0x20)
                glyphCount += 26;
            if ((charSetFlags & 0x40) == 0x40)
                glyphCount += 4;
            
            glyphOffsets = new short[glyphCount];
            glyphWidths = new byte[glyphCount];

            // Sets are read in bit order, each packed right after the previous one. charIndex
            // assumes this same layout.
            if ((charSetFlags & 0x01) == 0x01)
            {
                for (int b = 0; b < 15; b++)
                {
                    // Each glyph record is a 16-bit big-endian offset followed by an 8-bit width.
                    glyphOffsets[b] = dataStream.readShort();
                    glyphWidths[b] = dataStream.readByte();
                }

                a += 15; // Increase a by lenth of the set just read.
            }

            if ((charSetFlags & 0x02) == 0x02)
            {
                for (int b = 0; b < 10; b++)
                {
                    glyphOffsets[b+a] = dataStream.readShort();
                    glyphWidths[b+a] = dataStream.readByte();
                }

                a += 10; // Increase a by lenth of the set just read.
            }

            if ((charSetFlags & 0x04) == 0x04)
            {
                for (int b = 0; b < 7; b++)
                {
                    glyphOffsets[b+a] = dataStream.readShort();
                    glyphWidths[b+a] = dataStream.readByte();
                }

                a += 7; // Increase a by lenth of the set just read.
            }

            if ((charSetFlags & 0x08) == 0x08)
            {
                for (int b = 0; b < 26; b++)
                {
                    glyphOffsets[b+a] = dataStream.readShort();
                    glyphWidths[b+a] = dataStream.readByte();
                }

                a += 26; // Increase a by lenth of the set just read.
            }

            if ((charSetFlags & 0x10) == 0x10)
            {
                for (int b = 0; b < 6; b++)
                {
                    glyphOffsets[b+a] = dataStream.readShort();
                    glyphWidths[b+a] = dataStream.readByte();
                }

                a += 6; // Increase a by lenth of the set just read.
            }

            if ((charSetFlags & 0x20) == 0x20)
            {
                for (int b = 0; b < 26; b++)
                {
                    glyphOffsets[b+a] = dataStream.readShort();
                    glyphWidths[b+a] = dataStream.readByte();
                }

                a += 26; // Increase a by lenth of the set just read.
            }

            if ((charSetFlags & 0x40) == 0x40)
            {
                for (int b = 0; b < 4; b++)
                {
                    glyphOffsets[b+a] = dataStream.readShort();
                    glyphWidths[b+a] = dataStream.readByte();
                }
            }

            // Any read error is swallowed. The fields read so far stay set, and any remaining
            // array entries stay 0.
            dataStream.close();
        }
        catch(Exception e) {}
    }
}

/* Data file format.
 * 
 * Bits                      | Field name
 * =================================================================
 * 8                           Space width.
 * 8                           Line height.
 * 8                           Descent, subtracted from y for a
 *                             baseline anchor.
 * 8                           Flags to indicate the character sets 
 *                             included in the font.
 * 
 * Then for each glyph of the included sets, in set order:
 * 16                          Offset of the glyph in the image.
 * 8                           Width of the glyph.
 * =================================================================
 */
