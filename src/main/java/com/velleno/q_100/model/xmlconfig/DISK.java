package com.velleno.q_100.model.xmlconfig;

/**
 * 硬盘信息
 */
public class DISK {
    /**
     * 硬盘编号
     */
    public String DiskID = "";
    /**
     * 硬盘描述信息
     */
    public String DiskTypeName = "";
    /**
     * 硬盘总容量（单位：M）
     */
    public String TotalCapacity = "";
    /***
     * 硬盘可用容量（单位：M）
     */
    public String AvailableCapacity = "";
    /***
     * Disk_Storage_Type 本地硬盘 web_Storage_Type 云存储  nas_Storage_Type 分布式NAS存储
     * sata_SSD_Type SATA固态硬盘  pcle_SSD_Type PCle固态硬盘 usb_Storage_Type U盘
     */
    public String DiskStorageType = "";
    /***
     * ReadWrite，读写盘
     * ReadWriteAble，读写盘可用
     * ReadWriteUnable，读写盘不可用
     * HotSpare，热备盘
     * HotSpareAble，热备盘可用
     * HotSpareUnable，热备盘不可用
     * ReadOnly，备份盘
     * ReadOnlyAble，备份盘可用
     * ReadOnlyUnable，备份盘不可用
     */
    public String DiskStorageAttribute = "";
    /***
     * 图像盘占比（单位：%）
     */
    public String PictureCapacityPercent = "";
    /***
     * 录像盘盘占比（单位：%）
     */
    public String RecordCapacityPercent = "";
    /***
     * 格式化状态：0-未格式化；1-正在格式化；2-已经格式化；-1-格式化异常
     */
    public String DiskFormatStatus = "";


}
