/*
 * Plain holder for one file, with public fields that callers fill in.
 */
package com.lorvidor.cleaneveryday.model;

/**
 * 一个文件：路径、名称、大小（字节）、时长（毫秒，音视频才有）
 */
public class FileInfo {
    public String filePath;
    public String fileName;
    public long fileSize;
    public int duration;
}
