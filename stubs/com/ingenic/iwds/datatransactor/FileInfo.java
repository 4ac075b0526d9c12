/*
 * Stand-in for the Ingenic IWDS SDK's description of a file offered over the link (see Watch.java).
 */
package com.ingenic.iwds.datatransactor;

public class FileInfo {
    public String name;
    public long length;
    public int chunkSize;
    public int chunkIndex;

    public FileInfo(String name, long length, int chunkSize, int chunkIndex) {
        this.name = name;
        this.length = length;
        this.chunkSize = chunkSize;
        this.chunkIndex = chunkIndex;
    }
}
