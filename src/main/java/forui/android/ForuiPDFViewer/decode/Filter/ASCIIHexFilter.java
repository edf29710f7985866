package forui.android.ForuiPDFViewer.decode.Filter;

import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ASCIIHexFilter implements Filter
{

	private static final int[] REVERSE_HEX = {
		-1, // 0
		-1, // 1
		-1, // 2
		-1, // 3
		-1, // 4
		-1, // 5
		-1, // 6
		-1, // 7
		-1, // 8
		-1, // 9
		-1, // a
		-1, // b
		-1, // c
		-1, // d
		-1, // e
		-1, // f
		-1, // 10
		-1, // 11
		-1, // 12
		-1, // 13
		-1, // 14
		-1, // 15
		-1, // 16
		-1, // 17
		-1, // 18
		-1, // 19
		-1, // 1a
		-1, // 1b
		-1, // 1c
		-1, // 1d
		-1, // 1e
		-1, // 1f

		-1, // 20
		-1, // 21
		-1, // 22
		-1, // 23
		-1, // 24
		-1, // 25
		-1, // 26
		-1, // 27
		-1, // 28
		-1, // 29
		-1, // 2a
		-1, // 2b
		-1, // 2c
		-1, // 2d
		-1, // 2e
		-1, // 2f
		0, // 30
		1, // 31
		2, // 32
		3, // 33
		4, // 34
		5, // 35
		6, // 36
		7, // 37
		8, // 38
		9, // 39
		-1, // 3a
		-1, // 3b
		-1, // 3c
		-1, // 3d
		-1, // 3e
		-1, // 3f
		-1, // 40
		10, // 41
		11, // 42
		12, // 43
		13, // 44
		14, // 45
		15, // 46
		-1, // 47
		-1, // 48
		-1, // 49
		-1, // 4a
		-1, // 4b
		-1, // 4c
		-1, // 4d
		-1, // 4e
		-1, // 4f
		-1, // 50
		-1, // 51
		-1, // 52
		-1, // 53
		-1, // 54
		-1, // 55
		-1, // 56
		-1, // 57
		-1, // 58
		-1, // 59
		-1, // 5a
		-1, // 5b
		-1, // 5c
		-1, // 5d
		-1, // 5e

		-1, // 5f
		-1, // 60
		10, // 61
		11, // 62
		12, // 63
		13, // 64
		14, // 65
		15  // 66
	};
	private boolean isWhitespace(int i)
	{
		return i== 0 || i== 9 ||i== 10 ||i== 12 ||i== 13 ||i== 32;
	}
	private boolean isEOD(int i)
	{
		return i == '>';
	}
	
	@Override
	public byte[] decode(InputStream compressedData, PDFObject dic,
			PDFObject param) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Read until we get a >
        int firstDigit = compressedData.read();
        while (firstDigit != -1)
        {
            // if whitespace, ignore
            while (isWhitespace(firstDigit))
            {
                firstDigit = compressedData.read();
            }

            // if > or the end of the data then exit
            if (firstDigit == -1 || isEOD(firstDigit))
            {
                break;
            }

            int secondDigit = compressedData.read();
            // whitespace may stand between the two digits of a pair too
            while (isWhitespace(secondDigit))
            {
                secondDigit = compressedData.read();
            }

            // second digit could be the >
            if (isEOD(secondDigit))
            {
                bos.write(REVERSE_HEX[firstDigit] * 16);
                break;
            }

            int totalValue = 0;

            totalValue += REVERSE_HEX[firstDigit] * 16;

            if (secondDigit >= 0)
            {
                totalValue += REVERSE_HEX[secondDigit];
            }

            bos.write(totalValue);
            firstDigit = compressedData.read();
        }

        bos.flush();
        return bos.toByteArray();
	}

}
