package forui.android.ForuiPDFViewer.decode.Filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class DCTFilter implements Filter {

    private Hashtable<Integer, HuffmanTable> acHuffmanTreeList = new Hashtable<Integer, HuffmanTable>();
    private Hashtable<Integer, HuffmanTable> dcHuffmanTreeList = new Hashtable<Integer, HuffmanTable>();
    private Hashtable<Integer, QuantizationTable> qTableList = new Hashtable<Integer, QuantizationTable>();
    private Component[] componentList = null;

    private boolean MotorolaOrder;
    private int[] PREV_DC;
    // The Adobe segment's colour transform: 0 none, 1 YCbCr, 2 YCCK; -1 without the segment.
    private int adobeTransform = -1;
    // MCUs between restart markers, from the DRI segment; 0 without restarts.
    private int restartInterval = 0;

    // 이미지의 width
    private int width = 0;
    // 이미지의 height
    private int height = 0;
    // 색공간의 개수 예)RGB = 3, CYMK = 4, Gray Scale = 1
    private int numcomponent = 0;
    // 데이터 정밀도 (한 색 영역에 들어가는 비트수)
    private int precision = 0;
    // MCU 영역에서 성분의 수평 최대 값
    private int maxHSample = 0;
    // MCU 영역에서 성분의 수직 최대 값
    private int maxVSample = 0;
    // 수평적으로 최대비율을 가지는 MCU 영역의 1pixel 카운트
    private int maxHCount = 0;
    // 수직적으로 최대 비율을 가지는 MCU 영역의 1pixel 카운트
    private int maxVCount = 0;
    // 수평적으로 MCU 개수
    private int widthCount = 0;
    // 수직적으로 MCU 개수
    private int heightCount = 0;

    @Override
    public byte[] decode(InputStream compressedData, PDFObject dic, PDFObject paramDic) throws IOException {
        compressedData.reset();
        Bitmap img = BitmapFactory.decodeStream(compressedData);
        byte[] bufferArray;

        if( img != null ) {
            int bufferSize = img.getWidth()*4*img.getHeight();

            Bitmap.Config cf = img.getConfig();
            if(cf == Bitmap.Config.RGB_565){
                bufferSize = img.getWidth()*2*img.getHeight();
            }

            bufferArray = new byte[bufferSize];
            ByteBuffer byteBuf = ByteBuffer.wrap(bufferArray);
            img.copyPixelsToBuffer(byteBuf);
            img.recycle();
            compressedData.close();

            if (byteBuf.hasArray()) {
                bufferArray = byteBuf.array();
            } else {
                bufferArray = new byte[byteBuf.remaining()];
                byteBuf.get(bufferArray);
            }
            // RGBA pixels lose their alpha byte: the page draws 3 bytes a pixel.
            if (cf != Bitmap.Config.RGB_565) {
                byte[] rgb = new byte[bufferArray.length / 4 * 3];
                for (int i = 0, j = 0; j < rgb.length; i += 4) {
                    rgb[j++] = bufferArray[i];
                    rgb[j++] = bufferArray[i + 1];
                    rgb[j++] = bufferArray[i + 2];
                }
                bufferArray = rgb;
            }
        }else {
            compressedData.reset();
            componentList = null;
            width = 0;
            height = 0;
            numcomponent = 0;
            precision = 0;
            maxHSample = 0;
            maxVSample = 0;
            maxHCount = 0;
            maxVCount = 0;
            widthCount = 0;
            heightCount = 0;
            MotorolaOrder = false;

            int fileLength = compressedData.available();
            byte[] byteArray = new byte[fileLength];
            compressedData.read(byteArray);

            ByteBuffer byteBuffer = ByteBuffer.wrap(byteArray);

            int marker0 = byteBuffer.get() & 0xFF;
            int marker1 = byteBuffer.get() & 0xFF;
            // JPEG SOI마커가 아니면 JPEG가 아니다.
            if (marker0 != 0xFF || marker1 != M_SOI) {
                return null;
            }

            while (true) {
                // 마커(파일구분자)를 찾는 로직
                // if 마커라면 segment size를 읽는다.
                // 마커는 원래 연속적으로 두번이상 오지 않으나
                // 데이터가 깨지거나 다른 수가 튀어 나올 수 있기 때문에
                //연속으로 7번주어서 마커를 찾는다
                int marker = 0;
                for (int i = 0; i < 7; i++) {
                    marker = byteBuffer.get() & 0xFF;
                    if (marker != 0xFF) {// 마커가 아님
                        break;
                    }
                    if (i >= 6) {// 7번 연속으로 0xFF
                        return null;
                    }
                }

                if (marker == 0xFF) {
                    return null;
                }

                //높은 바이트
                int size0 = byteBuffer.get() & 0xFF;
                //낮은 바이트
                int size1 = byteBuffer.get() & 0xFF;
                // 데이터 길이 합해서 곱하기 256 (비트 이동 <<8 == 256을 곱함)
                int segmentSize = (size0 << 8) | size1;
                if (segmentSize < 2) {
                    return null;
                }

                byte[] data = new byte[segmentSize];
                data[0] = (byte) size0;
                data[1] = (byte) size1;
                try {
                    // two bytes are read already
                    byteBuffer.get(data, 2, segmentSize - 2);
                } catch (BufferUnderflowException e) {
                }

                switch (marker) {
                    case M_Huffman:
                        int index = 2;
                        // 하나의 DHT 세그먼트에 여러 테이블이 있을 수 있으므로
                        // 세그먼트 끝까지 반복해야 한다.
                        while (index < data.length) {
                            // 상위 4비트 Huffman Table Class
                            // 0은 DC, 1은 AC
                            int hclass = ((data[index] >> 4) & 0xFF);
                            // 하위 4비트 Huffman Table id 번호
                            int hid = (data[index] & 0xF);
                            if (index + 17 > data.length) {
                                return null;
                            }
                            int codeCount = 0;
                            for (int k = 1; k <= 16; k++) {
                                codeCount += (data[index + k] & 0xFF);
                            }
                            if (index + 17 + codeCount > data.length) {
                                return null;
                            }
                            index++;

                            HuffmanTable t = new HuffmanTable();
                            index = t.makeHuffmanTable(data, index);
                            if (hclass == 0) {
                                dcHuffmanTreeList.put(hid, t);
                            } else {
                                acHuffmanTreeList.put(hid, t);
                            }
                        }
                        break;
                    case M_SOS:
                        //		Start Of Scan			: SOS 마커

                        if (data.length < 3) {
                            return null;
                        }
                        // SOS 바이트에서 이미지 성분의 갯수
                        numcomponent = data[2] & 0xFF;
                        if (componentList == null && componentList == null) {
                            componentList = new Component[numcomponent];
                            PREV_DC = new int[numcomponent];
                            for (int i = 0; i < componentList.length; i++) {
                                componentList[i] = new Component();
                            }
                        }
                        if (componentList.length != numcomponent || data.length < 2 * numcomponent + 6) {
                            return null;
                        }
                        for (int i = 0; i < componentList.length; i++) {
                            // get (Scanning component selector)
                            // 스캐닝 중인 컴포넌트 ID, 호프만 콥 ID
                            int byteCount = 2 * i + 3;
                            componentList[i].num = data[byteCount] & 0xFF;
                            // get (DC Huffman table selector) (AC Huffman table selector)
                            int selector = data[byteCount + 1];
                            // DC Huffman table 선택자
                            componentList[i].td = ((selector >> 4) & 0xFF);
                            // AC Huffman table 선택자
                            componentList[i].ta = ((selector) & 0xF);
                        }
                        if (width <= 0 || height <= 0 || precision != 8) {
                            return null;
                        }
                        for (Component component : componentList) {
                            if (component.hFactor < 1 || component.hFactor > 4
                                    || component.vFactor < 1 || component.vFactor > 4
                                    || !dcHuffmanTreeList.containsKey(component.td)
                                    || !acHuffmanTreeList.containsKey(component.ta)
                                    || !qTableList.containsKey(component.qt)) {
                                return null;
                            }
                        }
                        int start = (2 * numcomponent) + 3;
                        // 0 ~ 63 사이의 값, 첫번째 계수 부터 시작하는가
                        int spectralStart = data[start] & 0xFF;

                        // 1~63사이의 값, 마지막 계수가 몇인가, 0일 경우 DC계수로만 구성
                        int spectralEnd = data[start + 1] & 0xFF;

                        // 이 스캔이 있기 전 그 계수에 관한 최상위 비트
                        int hSuccessive = ((data[start + 2] >> 4) & 0xFF);
                        // 이 스캔을 통해 직어진 비트에 대한 포인트를 주는 모듈러스
                        int vSuccessive = ((data[start + 2]) & 0xF);

                        // Convert input bytes to bit stream.
                        // Create bit buffer.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        while (byteBuffer.hasRemaining()) {
                            int dataCount = byteBuffer.get() & 0xFF;
                            //This is not marker data. Write to output stream.
                            if (dataCount != 0xFF) {
                                baos.write(dataCount);
                                continue;
                            }
                            // 0xFF 다음에 0x00이 오는 경우는 마커가 아니다.
                            // RST(Restart 마커)
                            // EOI(End Of Image 마커)
                            int nextDataCount = byteBuffer.get() & 0xFF;
                            if (nextDataCount == 0x00) {
                                baos.write(dataCount);// 이미지 데이터 0xFF00 -> 0xFF로 변환
                            } else if ((nextDataCount & 0xF8) == M_RST0) {
                                // RST0 to RST7: no data; the MCU loop below restarts there
                            } else if (nextDataCount == M_EOI) {
                                break;
                            }
                        }
                        //data에 byte값들을 담는다.
                        data = baos.toByteArray();

                        BitBuffer bitBuffer = new BitBuffer(data);
                        // Find out all channel max sampling factor.
                        // 최대 비율 계산 하는 부분
                        // 전체 MCU 영역의 color component들에서
                        // 수평적으로, 수직적으로의 최대비율을 구한다.(maxHSample, maxVSample)

                        for (int i = 0; i < componentList.length; i++) {
                            if (maxHSample < componentList[i].hFactor) {
                                maxHSample = componentList[i].hFactor;
                            }
                            if (maxVSample < componentList[i].vFactor) {
                                maxVSample = componentList[i].vFactor;
                            }
                        }
                        // 한 블록에는 8x8 영역 (1 MCU -> 64 pixel)
                        // 수평, 수직, 두 색상 변환이 하나의 블록(MCU영역)
                        // 픽셀카운트와 색변환 비율 곱해서 maxHCount,maxVCount 구한다
                        maxHCount = maxHSample * precision;
                        maxVCount = maxVSample * precision;

                        // MCU 영역에서 수평 블록들의 개수
                        widthCount = (width + maxHCount - 1) / maxHCount;
                        // MCU 영역에서 수직 블록들의 개수
                        heightCount = (height + maxVCount - 1) / maxVCount;

                        int MCUcount = widthCount * heightCount;

                        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                        // make MCU in each block's region.
                        for (int i = 0; i < MCUcount; i++) {
                            // Each restart interval begins on a byte with its DC predictions at 0.
                            if (restartInterval > 0 && i > 0 && i % restartInterval == 0) {
                                bitBuffer.alignToByte();
                                PREV_DC = new int[numcomponent];
                            }
                            MCU(bitBuffer, bm, i);
                        }
                        int bufferSize = bm.getWidth()*4*bm.getHeight();
                        ByteBuffer byteBuf = ByteBuffer.allocate(bufferSize);
                        bm.copyPixelsToBuffer(byteBuf);
                        if(byteBuf.hasArray()){
                            return byteBuf.array();
                        } else {
                            byte[] bytes = new byte[byteBuf.remaining()];
                            byteBuf.get(bytes);
                            return bytes;
                        }
                    case M_DQT:
                        // Considers the table-misplaced case.
                        int index2 = 2;
                        while (index2 < data.length) {
                            int tableLength = ((data[index2] >> 4) & 0xF) == 0 ? 65 : 129;
                            if (index2 + tableLength > data.length) {
                                return null;
                            }
                            QuantizationTable q = new QuantizationTable();
                            // 양자화 테이블 정보 함수
                            index2 = q.makeQuantizationTable(data, index2);
                        }
                        break;
                    case M_EOI:  // ---------------- end of image
                        return null;
                    case M_DRI:
                        restartInterval = get16m(data, 2);
                        break;
                    case M_JFIF:
                        // JFIF 마커
                        break;
                    case M_EXIF:
                        // Exif 마커
                        break;
                    case M_COM:
                        // 주석 정보
                        break;
                    case M_ADOBE:
                        // adobe taG Info
                        if (data.length < 14) {
                            break;
                        }
                        int version = get16u(data, 7);
                        int flags0 = get16u(data, 9);
                        int flags1 = get16u(data, 11);
                        adobeTransform = data[13] & 0xFF;
                        break;
                    case M_SOF0:
                    case M_SOF1:
                    case M_SOF2:
                    case M_SOF3:
                    case M_SOF5:
                    case M_SOF6:
                    case M_SOF7:
                    case M_SOF9:
                    case M_SOF10:
                    case M_SOF11:
                    case M_SOF13:
                    case M_SOF14:
                    case M_SOF15:
                        // SOF 이 정보다
                        // 프레임의 시작을 알린다
                        if (data.length < 8) {
                            return null;
                        }
                        precision = data[2] & 0xFF;
                        height = get16m(data, 3);
                        width = get16m(data, 5);
                        // 색 공간의 개수 RGB= 3, CMYK = 4, Gray Scale = 1
                        numcomponent = data[7] & 0xFF;

                        if (componentList == null) {
                            componentList = new Component[numcomponent];
                            PREV_DC = new int[numcomponent];
                            for (int i = 0; i < componentList.length; i++) {
                                componentList[i] = new Component();
                            }
                        }
                        if (data.length < 8 + 3 * componentList.length) {
                            return null;
                        }

                        for (int i = 0; i < componentList.length; i++) {
                            // get component id
                            int byteCount = i * 3 + 8;
                            // Component ID를 얻는다.
                            componentList[i].num = data[byteCount] & 0xFF;

                            // 수평-수직 Sampling factors
                            componentList[i].hFactor = (((data[byteCount + 1] >> 4) & 0xFF));
                            componentList[i].vFactor = ((data[byteCount + 1]) & 0xF);
                            componentList[i].hvFactor = componentList[i].hFactor * componentList[i].vFactor;
                            // Quantization Table Destination(table) selector
                            componentList[i].qt = data[byteCount + 2] & 0xFF;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return bufferArray;
    }

    /**
     * make 16 bits "Motorola" integer.
     * Motorola order(Big Endian)
     */
    private int get16m(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    /**
     * make 16 bits integer.
     * Motorola order(Big Endian) if MotorolaOrder is set, otherwise Intel order(Little Endian)
     */
    private int get16u(byte[] data, int offset) {
        return MotorolaOrder ?
                (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff) :
                (data[offset + 1] & 0xff) << 8 | (data[offset] & 0xff);
    }

    /**
     * decode each channle's MCU part and set pixel value in target image.
     * (w base, h base)index is block's channel index(channel (i)).
     * set jth pixel value in mcu block. if pixel index contains outside image's
     * margin, then don't write in image's array.
     *
     * @bitBuffer contains image data stream. ImageBuffer can get bit level data.
     * @image target image to set MCU pixel value.
     * @index image's block index. ith block of in image.
     */
    private void MCU(BitBuffer bitBuffer, Bitmap bm, int index) {
        // find channle's hSampling, vSampling
        // differ with sampling factor each MCU.

        // row[y], column[x] order
        int[] totalArray = new int[numcomponent * 64 * maxHSample * maxVSample];

        for (int i = 0; i < componentList.length; i++) {
            int hSampling = maxHSample / componentList[i].hFactor;
            int vSampling = maxVSample / componentList[i].vFactor;

            int td = componentList[i].td;
            int ta = componentList[i].ta;
            int tq = componentList[i].qt;

            for (int h = 0; h < componentList[i].vFactor; h++) {
                for (int w = 0; w < componentList[i].hFactor; w++) {
                    // get 8x8 block in each color channel
                    int[] ba = makeMCUChannel(bitBuffer, td, ta, tq, i);

                    // [x]x[y] order
                    for (int a = 0; a < ba.length; a++) {

                        // in baisi case, column index affect row index

                        // set h sampling in horizontal block
                        int x = a % 8;// a % stride(8)
                        int y = a / 8;// a / stride(8)


                        x = x + w * 8;
                        y = y + h * 8;

                        // set sampling in block
                        x *= hSampling;
                        y *= vSampling;

                        for (int b = 0; b < vSampling; b++) {
                            for (int c = 0; c < hSampling; c++) {
                                // in grid mapping table, row index affect column index
                                // make each channel's 8x8 block.
                                int idx = ((x + c) + (y + b) * 8 * maxHSample) * numcomponent + i;
                                totalArray[idx] = ba[a];
                            }
                        }
                    }
                }
            }
        }

        // MCU 배열 크기의 비트맵을 만든다.
        // maxHCount, maxVCount
        // set DCT area in color image.
        int w = index % widthCount;
        int h = index / widthCount;
        // 이미지 범위 밖의 픽셀에 대해서는 복원을 하지 않는다.

        int startW = w * maxHCount;
        int startH = h * maxVCount;
        int endW = startW + maxHCount;
        int endH = startH + maxVCount;
        if (endW >= width) endW = width;
        if (endH >= height) endH = height;

        // make all clor to ardb array
        // copy to most top left corner
        // width해상도보다 MCU영역이 큰 경우가 있어서 해상도 넓이로 배열 할당
        int widthLength = endW - startW;
        int heightLength = endH - startH;

        int[] argb = new int[widthLength * heightLength];

        for (int j = 0; j < heightLength; j++) {
            for (int k = 0; k < widthLength; k++) {
                // address index( result )
                int address = k + j * widthLength;
                // MCU 배열에서의 pixel 위치
                int oc = k + j * maxHCount;
                int n = oc * numcomponent;
                if (numcomponent == 1) {
                    // gray scale 인가?
                    int y = totalArray[n];
                    if (y > 255) y = 255;
                    if (y < 0) y = 0;
                    int c1 = Color.rgb(y,y,y);
                    argb[address] = c1;
                } else if (numcomponent == 3) {
                    // YCbCr
                	/*Conversion to color image:
					R = Y + 1.40200 * (Cr - 128)
					G = Y - 0.34414 * (Cb - 128) - 0.71414 * (Cr - 128)
					B = Y + 1.77200 * (Cb - 128)
					 */
                    float y = totalArray[n];
                    float u = totalArray[n + 1];
                    float v = totalArray[n + 2];
                    u -= 128;
                    v -= 128;
                    int r = (int) (y + 1.4020f * (v));
                    int g = (int) (y - 0.34414f * (u) - 0.71414f * (v));
                    int b = (int) (y + 1.77200f * (u));
                    if (adobeTransform == 0) {
                        // Stored as RGB, with no YCbCr step.
                        r = totalArray[n];
                        g = totalArray[n + 1];
                        b = totalArray[n + 2];
                    }
                    if (r > 255) r = 255;
                    if (r < 0) r = 0;
                    if (g > 255) g = 255;
                    if (g < 0) g = 0;
                    if (b > 255) b = 255;
                    if (b < 0) b = 0;
                    int c = Color.rgb(r, g, b);
                    argb[address] = c;
                } else if (numcomponent == 4) {
                    // CMYK
                    // I don't know it's right or wrong
                    float y = totalArray[n];
                    float u = totalArray[n + 1];
                    float v = totalArray[n + 2];
                    float kValue = totalArray[n + 3];
                    u -= 128;
                    v -= 128;
                	/*
					R = Y + 1.40200 * (Cr - 128)
					G = Y - 0.34414 * (Cb - 128) - 0.71414 * (Cr - 128)
					B = Y + 1.77200 * (Cb - 128)
					K = 1 - k/255
					 */
                    int r = (int) (y + 1.4020f * (v));
                    int g = (int) (y - 0.34414f * (u) - 0.71414f * (v));
                    int b = (int) (y + 1.77200f * (u));
                    if (adobeTransform == 0) {
                        // Stored as CMYK, with no YCC step: the same 255 - C that YCCK gives.
                        r = 255 - totalArray[n];
                        g = 255 - totalArray[n + 1];
                        b = 255 - totalArray[n + 2];
                    }
                    int black = (int) kValue;

                    if (r > 255) r = 255;
                    if (r < 0) r = 0;
                    if (g > 255) g = 255;
                    if (g < 0) g = 0;
                    if (b > 255) b = 255;
                    if (b < 0) b = 0;
                    if (black > 255) black = 255;
                    if (black < 0) black = 0;
                    black = 255 - black;

                    int rr = (black * r) / 255;
                    int gg = (black * g) / 255;
                    int bb = (black * b) / 255;

                    int c = Color.rgb(rr, gg, bb);
                    argb[address] = c;
                }
            }
        }
        // set argb onto color image
        bm.setPixels(argb, 0, widthLength, startW, startH, widthLength, heightLength);
    }

    /**
     * decode one 8x8 block of a channel.
     * huffman decoding, dequantization, zigzag reordering and inverse DCT.
     *
     * @num channel index, used for DC prediction.
     */
    private int[] makeMCUChannel(BitBuffer bitBuffer, int tableDCIndex, int tableACIndex, int quantizationIndex,
            int num) {
        // DC 계수 : 이전 블록의 DC 값과의 차분
        int dcCode = dcHuffmanTreeList.get(tableDCIndex).getHuffmanValue(bitBuffer);
        int dcValue = bitBuffer.get(dcCode);
        int[] components = new int[64];
        components[0] = bitToValue(dcValue, dcCode) + PREV_DC[num];
        PREV_DC[num] = components[0];

        // AC 계수
        int i = 1;
        while (true) {
            int acCode = acHuffmanTreeList.get(tableACIndex).getHuffmanValue(bitBuffer);
            // 상위 4비트 : 앞에 오는 0의 개수, 하위 4비트 : 값의 비트 길이
            int skip = (acCode >> 4) & 0xF;
            int size = acCode & 0xF;
            if (size == 0) {
                if (skip == 15) {
                    // ZRL : 0이 16개 연속
                    i += 16;
                    if (i > 63) {
                        break;
                    }
                    continue;
                }
                // EOB : 나머지는 모두 0
                break;
            }
            i += skip;
            if (i > 63) {
                break;
            }
            int acValue = bitBuffer.get(size);
            components[i] = bitToValue(acValue, size);
            if (i == 63) {
                break;
            }
            i++;
        }

        // 역양자화
        for (int j = 0; j < components.length; j++) {
            components[j] = qTableList.get(quantizationIndex).table[j] * components[j];
        }

        // zigzag 순서를 행렬 순서로 바꾼다.
        int[] tmp = components.clone();
        for (int j = 0; j < tmp.length; j++) {
            components[j] = tmp[ZIGZAG_INDEX[j]];
        }

        // inverse DCT (열 방향, 행 방향 순으로)
        float[][] tmp1 = new float[8][8];
        float[][] tmp2 = new float[8][8];
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                tmp2[y][x] = components[(y << 3) + x];
            }
        }
        for (int x = 0; x < 8; x++) {
            for (int coeff = 0; coeff < 8; coeff++) {
                tmp1[coeff][x] = 0.0f;
                for (int n = 0; n < 8; n++) {
                    tmp1[coeff][x] += tmp2[n][x] * DCT_COEFF[n][coeff];
                }
            }
        }
        for (int y = 0; y < 8; y++) {
            for (int coeff = 0; coeff < 8; coeff++) {
                tmp2[y][coeff] = 0.0f;
                for (int n = 0; n < 8; n++) {
                    tmp2[y][coeff] += tmp1[y][n] * DCT_COEFF[n][coeff];
                }
                components[(y << 3) + coeff] = (int) (tmp2[y][coeff] / 4.0f);
            }
        }

        // level shift 후 0~255 범위로 자른다.
        for (int j = 0; j < components.length; j++) {
            components[j] += 128;
            if (components[j] < 0) {
                components[j] = 0;
            } else if (components[j] > 255) {
                components[j] = 255;
            }
        }
        return components;
    }

    /**
     * convert the length-bit code to its signed coefficient value.
     */
    private int bitToValue(int bit, int length) {
        if (length == 0) {
            return 0;
        }
        int max = 1 << length;
        int half = max >> 1;
        // 최상위 비트가 0이면 음수
        return bit < half ? bit - (max - 1) : bit;
    }

    /**
     * huffman table entry
     */
    private class HuffmanNode {
        int value;
        int huffCode;
    }

    /**
     * huffman table
     */
    private class HuffmanTable {
        HuffmanNode[][] huffmanNodes = new HuffmanNode[16][];

        public HuffmanTable() {
        }

        public int makeHuffmanTable(byte[] data, int index) {
            int c = 0;
            int[] codeLength = new int[16];
            // code length를 구한다.
            for(int i = 0; i < huffmanNodes.length; i++) {
                codeLength[i] = data[index++] & 0xFF;//code length n byte(16k)
                huffmanNodes[i] = new HuffmanNode[codeLength[i]];
            }

            // huffman code를 구한다.
            for(int i = 0; i < huffmanNodes.length; i++) {
                c = c << 1;
                for(int j = 0; j < huffmanNodes[i].length; j++) {
                    int value = data[index++] & 0xFF;
                    huffmanNodes[i][j] = new HuffmanNode();
                    huffmanNodes[i][j].value = value;// value : representative value
                    huffmanNodes[i][j].huffCode = c;// code : huffman code
                    c++;
                }
            }
            return index;
        }

        public int getHuffmanValue(BitBuffer bitBuffer) {
            int c = 0;
            // Shift codeLength
            for(int i = 0; i < huffmanNodes.length; i++) {
                // left shift
                c = (c << 1);
                // stream in 1 bit
                c = (c | (bitBuffer.get()));

                // Get value
                for(int j = 0; j < huffmanNodes[i].length; j++) {
                    // value : combine bit array to byte
                    if(huffmanNodes[i][j].huffCode == c) return huffmanNodes[i][j].value;
                }
            }
            return -1;
        }

    }

    /**
     * quantization table
     */
    private class QuantizationTable {

        private int[] table = new int[64];

        public QuantizationTable() {
        }

        public int makeQuantizationTable(byte[] data, int index) {
            int precision = data[index] >> 4 & 0xFF; //tablePrecision
            int id = data[index] & 0xF;// table id
            index = index + 1;

            qTableList.put(id, this);

            if(precision == 0) { //tablePrecision
                for(int j = 0; j < table.length; j++) {
                    table[j] = (data[index] & 0xFF); //Quantization number
                    index++;
                }
            } else {
                for(int j = 0; j < table.length; j++) {
                    table[j] = get16m(data, index); //Quantization number, big-endian
                    index = index + 2;
                }
            }
            return index;
        }
    }

    /**
     * base color component
     * color channel = color Component
     * ie) YCbCr : Y = color component1, CbCr = color component2,3
     **/


    private class Component {
        // Quantization table selection
        int qt;
        // DC Huffman table --
        int td;
        // AC Huffman table --
        int ta;

        int hFactor;
        int vFactor;
        int hvFactor;

        int num;
    }

    /**
     * bitBuffer can retrieve bit level array.
     * used to get actual data from JPEG decoding stream.
     **/
    private class BitBuffer {

        private final int limit;
        private int position;
        private byte[] ba;

        public BitBuffer(byte[] data) {
            this.ba = data;
            limit = ba.length * 8;
        }

        public void showCurrentPosition(int remain) {
            int pos = position;
            StringBuffer sb = new StringBuffer();
            for(int i = 0; i < remain; i++) {
                int bid = pos / 8;
                int offset = pos % 8;
                int bit = (ba[bid] & 0xff); // bit
                bit = (bit >> offset) & 1;
                pos++;
                sb.append(bit + "");
            }
            String sr = sb.toString();
        }

        public int get() {
            int bid = position / 8;// byte index
            int offset = 7 - position % 8;// bit offset

            if (bid >= ba.length) {
                position++;
                return 0;
            }
            int bit = (ba[bid] & 0xff); // bit


            bit = (bit >> offset) & 1;
            position++;

            return bit;
        }

        public int position() {
            return position;
        }

        public void alignToByte() {
            position = (position + 7) / 8 * 8;
        }

        public int get(int bitLength) {
            int r = 0;
            for(int i = 0; i < bitLength; i++) {
                r = r << 1;
                int b = get();
                r = r | b;
            }
            return r;
        }

        public boolean hasRemaning() {
            return limit - position != 0;
        }

        public boolean isLast() {
            return limit - position < 8;
        }

        public int remaning() {
            return limit - position;
        }
    }

    private static final int[] ZIGZAG_INDEX = {0, 1, 5, 6, 14, 15, 27, 28,
            2, 4, 7, 13, 16, 26, 29, 42, 3, 8, 12, 17, 25, 30, 41, 43,
            9, 11, 18, 24, 31, 40, 44, 53, 10, 19, 23, 32, 39, 45, 52, 54,
            20, 22, 33, 38, 46, 51, 55, 60, 21, 34, 37, 47, 50, 56, 59, 61,
            35, 36, 48, 49, 57, 58, 62, 63};

    // marker values
    private static final int M_SOI = 0xD8; //SOI 디코더에게 JPEG파일의 시작을 알림
    private static final int M_EOI = 0xD9; //EOI 파일의 끝
    private static final int M_SOF0 = 0xC0; //SOF
    private static final int M_SOF1 = 0xC1; //SOF
    private static final int M_SOF2 = 0xC2; //SOF	Progressive Mode의 jpeg는 마커가 ffc2이다
    private static final int M_SOF3 = 0xC3; //SOF
    private static final int M_SOF5 = 0xC5; //SOF	Differential sequential이라고 지칭되는 모드
    private static final int M_SOF6 = 0xC6; //SOF
    private static final int M_SOF7 = 0xC7; //SOF
    private static final int M_SOF9 = 0xC9; //SOF
    private static final int M_SOF10 = 0xCA; //SOF
    private static final int M_SOF11 = 0xCB; //SOF
    private static final int M_SOF13 = 0xCD; //SOF
    private static final int M_SOF14 = 0xCE; //SOF
    private static final int M_SOF15 = 0xCF; //SOF
	//0xC4 (DHT) 허프만 테이블의 시작을 알린다.
    private static final int M_Huffman = 0xC4; //DHT
	//0xDB(DQT) 양자화 테이블의 시작을 알린다.
    private static final int M_DQT = 0xDB;  //Quantization table
    private static final int M_DRI = 0xDD; //DRI, the restart interval
    private static final int M_RST0 = 0xD0; //RST0; RST1 to RST7 follow it

    //0xFFEn 0xFFEF(APP15)까지의 마커는 응용에서 이용할 수 있는 마커
    //EXIF나 PhotoShop등과 같이 여러가지 정보를 담아둘 수 있다.
	//JFIF
    private static final int M_JFIF = 0xE0; //JFIF marker
    private static final int M_EXIF = 0xE1; //EXIF
	//adobe
    private static final int M_ADOBE = 0xEE; //ADOBE

    //0xFE(COM)
	//Comment 길이와 주석내용
    private static final int M_COM = 0xFE; //Comment

	//0xDA(SOS) 허프만테이블, 양자화테이블과 AC,DC 정의가 끝나고 실제이미지 데이터의 시작.
	//이 마커를 만나면 다음건 실제 이미지 코딩데이터가 되는 것이다.
    private static final int M_SOS = 0xDA; //Scan Header

    private static final float[][] DCT_COEFF = {
            {0.7071F,    0.7071F,    0.7071F,    0.7071F,    0.7071F,    0.7071F,    0.7071F,    0.7071F},
            {0.9808F,    0.8315F,    0.5556F,    0.1951F,    -0.1951F,    -0.5556F,    -0.8315F,    -0.9808F},
            {0.9239F,    0.3827F,    -0.3827F,    -0.9239F,    -0.9239F,    -0.3827F,    0.3827F,    0.9239F},
            {0.8315F,    -0.1951F,    -0.9808F,    -0.5556F,    0.5556F,    0.9808F,    0.1951F,    -0.8315F},
            {0.7071F,    -0.7071F,    -0.7071F,    0.7071F,    0.7071F,    -0.7071F,    -0.7071F,    0.7071F},
            {0.5556F,    -0.9808F,    0.1951F,    0.8315F,    -0.8315F,    -0.1951F,    0.9808F,    -0.5556F},
            {0.3827F,    -0.9239F,    0.9239F,    -0.3827F,    -0.3827F,    0.9239F,    -0.9239F,    0.3827F},
            {0.1951F,    -0.5556F,    0.8315F,   -0.9808F,    0.9808F,    -0.8315F,    0.5556F,    -0.1951F},
    };

}
