/*
 * A RandomAccessFile that adds the byte count of each array-slice write to a running total
 * starting at zero.
 */
package com.zaldevo.base.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ByteCountingFile extends RandomAccessFile {
	private int bytesWritten;  
	  
    public ByteCountingFile(File file, String mode) throws FileNotFoundException {  
        super(file, mode);  
        this.bytesWritten = 0;  
    }  
  
    public static interface ProgressListener {  
        void onBytesWritten(int i);  
    }  
  
    @Override  
    public void write(byte[] buffer, int offset, int count) throws IOException {  
        super.write(buffer, offset, count);  
        // The count is added only after the underlying write returns, so a write that throws adds
        // nothing.
        this.bytesWritten += count;  
    }  
}
