/*
 * Loads a PNG resource once and splits it into chunks, keeping each recognised chunk whole: its
 * length, type, payload and CRC. An mPLT chunk is cut into equal-sized pieces, one per palette
 * frame, sized from the PLTE chunk. getFrame rebuilds a PNG from the stored chunks with either the
 * file's own palette or one frame in its place, and decodes it to an Image. Any failure while
 * loading ends loading silently and keeps what was read so far.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PngLoader {
    
    /**
     * Index 0 is a placeholder, so chunkTypeIndex returns 0 for any type not listed and the switch
     * skips it.
     */
    private static final String[] chunkTypes = {"UNUSED", "IHDR", "PLTE", "tRNS", "IDAT", "IEND", "mPLT"};

    private byte[] signature = null;
    private byte[] ihdrChunk = null;
    private byte[] plteChunk = null;
    private byte[] trnsChunk = null;
    private byte[] idatChunk = null;
    private byte[] iendChunk = null;

    private Vector frames = new Vector();



    public PngLoader(String pngName) {
        ByteArrayOutputStream chunkStream = null;

        try {
            DataInputStream rawStream = new DataInputStream(getClass().getResourceAsStream(pngName));
            signature = readSignature(rawStream);
    
            chunkStream = readChunk(rawStream);

            while (chunkStream != null) {

                // A repeated chunk type keeps only its last copy.
                switch (chunkTypeIndex(chunkStream)) {
                    case 1:
                        ihdrChunk = chunkStream.toByteArray();
                        break;
                    case 2:
                        plteChunk = chunkStream.toByteArray();
                        break;
                    case 3:
                        trnsChunk = chunkStream.toByteArray();
                        break;
                    case 4:
                        idatChunk = chunkStream.toByteArray();
                        break;
                    case 5:
                        iendChunk = chunkStream.toByteArray();
                        break;
                    case 6:
                        // readFrames reads plteChunk, so PLTE must come before mPLT. Otherwise the
                        // exception ends loading.
                        readFrames(chunkStream.toByteArray());
                        break;
                    default:
                        break;
                }
                
                chunkStream.close();
                chunkStream = readChunk(rawStream);
            }

            rawStream.close();
        
        } catch (Exception e) { }
    }



    private static byte[] readSignature(DataInputStream inputStream) {
        
        // The signature is kept as read and is not checked. On a short stream the unread bytes
        // stay at their default.
        byte[] signatureBuffer = new byte[8];
        
        try {
            for (int i = 0; i < signatureBuffer.length; i++) {
                signatureBuffer[i] = inputStream.readByte();
            }
        } catch (Exception e) { }
        
        return signatureBuffer;
    }



    /**
     * The length is read as a big-endian unsigned value, so bytes 00 00 01 0D give 269. Returns
     * null at end of stream so the loader loop ends. The other reads fill their buffers whole.
     */
    private static ByteArrayOutputStream readChunk(DataInputStream inputStream) {
        
        int bytesRead = 0;

        byte[] sizeBuffer = new byte[4];
        byte[] typeBuffer = new byte[4];
        byte[] payloadBuffer = null;
        byte[] crcBuffer = new byte[4];

        int payloadSize = 0;

        ByteArrayOutputStream chunkData = new ByteArrayOutputStream();

        try {
            // At end of stream read returns -1 and leaves the size bytes unfilled. readFully below
            // then fails anyway.
            bytesRead = inputStream.read(sizeBuffer);
            for (int i = 0; i < sizeBuffer.length; i++) {
                payloadSize <<= 8;
                payloadSize += (sizeBuffer[i] & 0x000000ff);
            }
            chunkData.write(sizeBuffer, 0, 4);
            inputStream.readFully(typeBuffer);
            chunkData.write(typeBuffer, 0, 4);
            // Zero-length chunks such as IEND have no payload to read, only the CRC.
            if (payloadSize > 0) {
                payloadBuffer = new byte[payloadSize];
                inputStream.readFully(payloadBuffer);
                chunkData.write(payloadBuffer, 0, payloadSize);
            }
            inputStream.readFully(crcBuffer);
            chunkData.write(crcBuffer, 0, 4);

        }
        catch (Exception e) {
            // A truncated chunk is dropped rather than returned in part.
            chunkData = null;
        }

        if (bytesRead < 0) {
            chunkData = null;
        }

        return chunkData;
    }



    private static int chunkTypeIndex(ByteArrayOutputStream chunkStream) {

        int typeIndex = 0;
        // The type name is bytes 4 to 7, just after the length field. It is matched
        // case-sensitively against the table.
        String typeName = new String(chunkStream.toByteArray(), 4, 4);

        for (int index = 1; index < chunkTypes.length; index++) {
            if (typeName.compareTo(chunkTypes[index]) == 0) {
                typeIndex = index;
            }
        }

        return typeIndex;
    }



    /**
     * The buffer is the whole mPLT chunk, length prefix included, so its first 4 bytes give the
     * payload size.
     */
    private void readFrames(byte[] payloadBuffer) {

        int paletteLength = 0;
        int frameLength = 0;
        byte[] frameChunk = null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(payloadBuffer);
        
        for (int i = 0; i < 4; i++) {
            paletteLength <<= 8;
            paletteLength += (plteChunk[i] & 0x000000ff);
            frameLength <<= 8;
            frameLength += (inputStream.read() & 0x000000ff);
        }

        // Adding 12 covers the length, type and CRC fields, so each frame is a complete PLTE-sized
        // chunk.
        paletteLength += 12;
        // For example, a PLTE payload of 48 bytes gives 60-byte frames, and an mPLT payload of 180
        // bytes yields 3 frames. Any remainder is ignored.
        frameLength = frameLength / paletteLength;
        // Skips the mPLT type field, leaving the stream at the first frame.
        inputStream.skip(4);

        for (int i = 0; i < frameLength; i++) {
            
            frameChunk = new byte[paletteLength];
            inputStream.read(frameChunk, 0, paletteLength);
            frames.addElement(frameChunk);
        }

    }



    public final Image getFrame(int frameNum) {
        
        // Negative numbers fall through to the file's own palette.
        if (frameNum >= frames.size()) {
            return null;
        }
        
        Image frameImage = null;
        ByteArrayOutputStream imageStream = null;
        
        imageStream = new ByteArrayOutputStream();
        // Chunks are written in PNG order: palette before tRNS and IDAT, with IEND last.
        imageStream.write(signature, 0, signature.length);
        imageStream.write(ihdrChunk, 0, ihdrChunk.length);

        if (frameNum <= -1) {
            imageStream.write(plteChunk, 0, plteChunk.length);
        }
        else {
            byte[] frameChunk = (byte[]) frames.elementAt(frameNum);
            imageStream.write(frameChunk, 0, frameChunk.length);
        }

        if (trnsChunk != null) {
            imageStream.write(trnsChunk, 0, trnsChunk.length);
        }
        imageStream.write(idatChunk, 0, idatChunk.length);
        imageStream.write(iendChunk, 0, iendChunk.length);

        try {
            // A decode failure gives null instead of throwing.
            frameImage = Image.createImage(imageStream.toByteArray(), 0, imageStream.size());
        }
        catch (Exception e) { }

        return frameImage;
    }


}
