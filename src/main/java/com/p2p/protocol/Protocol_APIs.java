package com.p2p.protocol;

import android.util.Log;

import com.echosoft.core.Mp4V2Converter;
import com.echosoft.gcd10000.core.a.a;
import com.echosoft.gcd10000.core.device.P2PNewDevProtocol;
import com.echosoft.gcd10000.core.entity.DeviceInfoVO;
import com.echosoft.gcd10000.core.entity.NetcfcVO;
import com.echosoft.gcd10000.core.entity.RealMediaHeader;
import com.echosoft.gcd10000.core.entity.RecordListVO;
import com.echosoft.gcd10000.core.global.ConstantsCore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Java side of the native video client. It holds one recording state shared by the live and
 * playback callbacks, and one MP4 conversion at a time.
 */
public class Protocol_APIs {
    static {
        // Both libraries must be loaded before any native method below is called, otherwise the
        // call throws UnsatisfiedLinkError.
        System.loadLibrary("videonetclient-lib");
        System.loadLibrary("Protocol_APIs");
    }

    public boolean isRecording = false; //标识是否正在录制视频
    public boolean isRecordPrepare = false; //标识视频录制准备是否完成（文件是否创建）
    public boolean isStopRecording = false; //标识是否停止录制
    public String recordFileName;   //录制视频文件名称
    /**
     * Only frames whose systemTag equals this value are recorded. -1 means no stream is selected.
     */
    public int recordhStream = -1;
    private static Protocol_APIs _this;
    private BufferedOutputStream bufferedOutputStream = null;

    public static Protocol_APIs getInstance() {
        if (_this == null) {
            _this = new Protocol_APIs();
        }
        return _this;
    }

    public native int initCallBack();

    /**
     * Handle from the latest successful createFile. It stays -1 until one succeeds.
     */
    private int lastConvertIndex = -1;
    /**
     * Handles not yet destroyed. saveRecordOver and the completion path check membership before
     * calling destroy.
     */
    private Set<Integer> destroySet = new HashSet<>();

    /***
     *  @brief 数据类型回调
     *  dataLen 数据长度
     *  frameNo 帧号
     *  decodeTag 数据类型标记
     *  systemTag 数据所属的流句柄
     *
     *  视频信息回调
     *  nPlayBackStartTime	@brief 回放开始时间
     *  nPlayBackRestTime	@brief 剩余时间
     *  nVideoWidth 视频宽
     *  nVideoHeight 视频高
     *  vFormat 视频格式
     *
     */
    public void decodeData(byte[] byData, int dataLen, int frameNo, int decodeTag, int nPlayBackStartTime,
                           int nPlayBackRestTime, int nVideoWidth, int nVideoHeight,int systemTag, int vFormat) {


        // Zero or negative lengths are only logged. Nothing is forwarded or recorded for them.
        if (dataLen > 0) {

            // 视频数据或回放视频数据交给协议层处理
            if (decodeTag == 1 || decodeTag == 2) {

                // Tags 1 and 2 carry frames with timing and size, and tag 8 carries info only.
                // Other tags are not forwarded but still reach the recording step below.
                P2PNewDevProtocol.getInstance().a(byData, dataLen, decodeTag, nPlayBackStartTime, nPlayBackRestTime, nVideoWidth, nVideoHeight, systemTag, vFormat);
            }else if (decodeTag == 8) {

                // 视频信息数据
                P2PNewDevProtocol.getInstance().a(byData, dataLen, systemTag);
            }

            //判断是否在录制视频
            if (isRecording) {

                //判断录制的通道与当前回调的通道是否相同
                if (recordhStream == systemTag) {

                    //准备工作没做完并且文件名不为空，则先执行录制前的准备工作
                    if (!isRecordPrepare && recordFileName != null) {
                        isRecordPrepare = true;
                        recorePrepare();
                    }

                    //准备工作完成则开始保存视频数据
                    if (isRecordPrepare) {
                        // The frame that triggered preparation is written too, so the file holds
                        // the header followed by that frame.
                        saveRecord(byData);
                    }

                    //判断要停止录制时执行结束录制命令
                    if (isStopRecording) {
                        saveRecordOver();
                        // Clear every field so the next recording starts fresh. With recordhStream
                        // at -1, no later frame matches.
                        isRecording = false;
                        isRecordPrepare = false;
                        isStopRecording = false;
                        recordFileName = null;
                        recordhStream = -1;
                    }
                }
            }
        }else{
            Log.e("decodeData" ,"  dataSize="+dataLen);

        }
    }

    public void receiveDeviceEvent(int eventType, int eventValue) {
    }

    /**
     * 实时录制：准备录制
     */
    public void recorePrepare() {
        try {

            // Opened in append mode, so an existing file with the same name keeps its bytes, and
            // the header and frames follow them.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFileName, true));
            // The header must come before any frame data in the file.
            bufferedOutputStream.write(ConstantsCore.LOCAL_FILE_HEAD);
            bufferedOutputStream.flush();
            Log.e("test_recore", "recorePrepare");

        } catch (Exception e) {
            e.printStackTrace();
            isRecordPrepare = false;
        }
    }

    /**
     * 正常录制时保存视频文件
     *
     * @param byData
     */
    public void saveRecord(byte[] byData) {

        if (recordFileName != null) {
            try {
                bufferedOutputStream.write(byData);
                // Flushing each frame puts data in the file even if the recording never reaches
                // saveRecordOver.
                bufferedOutputStream.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 结束录像时关闭文件流，并将视频数据转换成MP4格式保存至对应位置
     */
    public void saveRecordOver() {

        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
                bufferedOutputStream = null;
                Log.e("test_recore", "saveRecordOver ");

                //关闭文件后开启格式转换线程
                String inputFilePath = recordFileName;
                // Swaps the last extension for .mp4, e.g. /rec/a.p6s gives /rec/a.mp4.
                String outputFilePath = recordFileName.substring(0,recordFileName.lastIndexOf(".")) + ".mp4";

                File file = new File(inputFilePath);
                // An empty input file is not converted. The stream is already closed, and the
                // caller still resets the recording fields.
                if (file.length() == 0) {

                    return;
                }

                // Only one conversion is tracked. A still-running previous progress thread is
                // interrupted, which ends its polling, and its handle destroyed before a new
                // conversion starts.
                if (lastConvertIndex >= 0) {
                    if (mp4thread != null && mp4thread.isAlive()) {
                        a.e("core_", "mp4 thread interrupt");
                        mp4thread.interrupt();
                    }

                    if (destroySet.contains(lastConvertIndex)) {
                        a.e("core_", "mp4 destroy");
                        Mp4V2Converter.destroy(lastConvertIndex);
                        destroySet.remove(lastConvertIndex);
                    }
                }
                // Success means ret is not null and ret[0] == 0, and then ret[1] is the handle.
                // Otherwise no thread starts and the input file stays.
                int[] ret = Mp4V2Converter.createFile(0, inputFilePath, outputFilePath, 0, 0L);
                if (ret != null && ret[0] == 0) {
                    lastConvertIndex = ret[1];
                    destroySet.add(lastConvertIndex);

                    mp4thread = new Mp4ProgressThread(inputFilePath, outputFilePath, lastConvertIndex);
                    mp4thread.start();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Progress thread of the latest conversion, replaced on each successful createFile.
     */
    Mp4ProgressThread mp4thread;

    /**
     * 回放录制时保存视频文件
     *
     * @param byData
     * @param byDatalen
     */
    public void historyDecodeData(byte[] byData, int byDatalen, int frameNo,
                                  int decodeTag, int nPlayBackStartTime, int nPlayBackRestTime,
                                  int nVideoWidth, int nVideoHeight,int systemTag, int nFormat) {


        // Same flow as decodeData, with the same recording fields. A recording is fed by whichever
        // callback delivers frames whose systemTag equals recordhStream.
        if (byDatalen > 0) {
            if (decodeTag == 1 || decodeTag == 2) {
                P2PNewDevProtocol.getInstance().a(byData, byDatalen, decodeTag, nPlayBackStartTime, nPlayBackRestTime, nVideoWidth, nVideoHeight, systemTag, nFormat);
            }else if (decodeTag == 8) {
                P2PNewDevProtocol.getInstance().a(byData, byDatalen, systemTag);

            }
            if (isRecording) {


                if (recordhStream == systemTag) {

                    if (!isRecordPrepare && recordFileName != null) {
                        isRecordPrepare = true;
                        recorePrepare();
                    }

                    if (isRecordPrepare) {
                        saveRecord(byData);
                    }
                    if (isStopRecording) {
                        saveRecordOver();
                        isRecording = false;
                        isRecordPrepare = false;
                        isStopRecording = false;
                        recordFileName = null;
                        recordhStream = -1;
                    }
                }
            }
        }else{
            // A non-positive length is only logged and nothing is forwarded or recorded.
            Log.e("historyDecodeData" ," 收到错误数据,这个数据表示发生了事件 ");
        }



    }

    /**
     * 收到通话数据时回调给外部监听
     *
     * @param byVoice
     * @param byDatalen
     * @param nVideoNetMediaType
     */
    public void talkDecodeData(byte[] byVoice, int byDatalen,
                               int nVideoNetMediaType) {

        // Zero or negative lengths are dropped.
        if (byDatalen > 0) {
            P2PNewDevProtocol.getInstance().b(byVoice, byDatalen, nVideoNetMediaType);
        }
    }

    /**
     * 轮询MP4转换进度，完成后删除源文件；超时则删除未完成的输出文件
     */
    class Mp4ProgressThread extends Thread {
        String srcPath = "";
        String desPath = "";
        int index = -1;
        /**
         * Counts unfinished polls of getProgress.
         */
        int whilecount = 0;

        public Mp4ProgressThread(String srcPath, String desPath, int index) {
            this.srcPath = srcPath;
            this.desPath = desPath;
            this.index = index;
        }

        @Override
        public void run() {
            while (true) {
                // Progress is compared with 100.0, so it is read as a percentage.
                double progress = Mp4V2Converter.getProgress(index);
                a.e("core_", "map4 progress:" + progress);
                if (progress >= 100.0) {
                    //转换完成且输出文件存在时删除源文件
                    if (new File(desPath).exists()) {
                        File srcFile = new File(srcPath);
                        if (srcFile.exists()) {
                            srcFile.delete();
                        }
                    }
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // saveRecordOver may already have destroyed this handle when a newer recording
                    // began. The set check keeps it from being destroyed a second time here.
                    if (destroySet.contains(index)) {
                        a.e("core_", "mp4 destroy");
                        Mp4V2Converter.destroy(index);
                        destroySet.remove(index);
                    }
                    return;
                }
                whilecount++;
                // Gives up after the 1001st unfinished poll. With 1000 sleeps of 200 ms, that is
                // about 200 s plus the time the getProgress calls take.
                if (whilecount > 1000) {
                    break;
                }
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // saveRecordOver destroys the handle of an interrupted conversion; its
                    // unfinished output is deleted here.
                    new File(desPath).delete();
                    return;
                }
            }
            //超时未完成，删除输出文件
            if (destroySet.remove(index)) {
                Mp4V2Converter.destroy(index);
            }
            File desFile = new File(desPath);
            if (desFile.exists()) {
                desFile.delete();
            }
        }
    }

    /***
     * @brief 解析出来的本地回放文件头数据
     * @param szFilePath 本地回放文件路径名
     *
     * @return 实时流头或者是切换分辨率头
     */
    public static native RealMediaHeader getLocalPlayHead(byte[] szFilePath);

    /***
     * @brief 生成视频头，上层应用在真正发送视频数据之前需要先发送已经生成的视频头，然后再发送视频数据
     * @param eStreamIndex	参考@ StreamEnumType
     * @param eFormatType	@brief 参见@ StreamEnumType 中的视频格式部分
     * @param nFrameRate	@brief 编码帧率
     * @param nOSDWidth	@brief OSD 显示的图像宽
     * @param nOSDHeight	@brief OSD 显示的图像高
     * @param vFormat @brief 参考@ VideoNetClientVideoFrameFormat
     * @param eVideoFormatType	@brief ePS 格式或者是mp4格式的ps  @ VideoNetClientVideoFormatType
     * @param nVideoEncodeBitRate @brief 编码比特率
     * @return 头数据
     */
    public static native byte[] P2PtoP6SHead(int eStreamIndex, int eFormatType, int nFrameRate, int nOSDWidth, int nOSDHeight, int vFormat, int eVideoFormatType, int nVideoEncodeBitRate);

    /***
     * @brief 用户登录
     * @param szPD 用户密码
     * @param nPort 端口
     * @param szUserName 用户名
     * @param szDeviceSN 设备SN
     * @param nLoginErrorType[0] 用户登录错误类型 参考@ VideoNetClientLoginEventEnum
     * @param nLoginErrorType[1] 试错后剩余次数
     * @return 返回是否发送登录命令成功的标记 实际登录结果需要用户登录的时候注册的回调中返回
     */
    public static native int transmitUserLoginInfo(String szPD, int nPort, String szUserName, String szDeviceSN, int[] nLoginErrorType);

    /***
     * @brief 登出用户
     * @param userHandle 用户登录的句柄
     * @return 0 成功 其他跟设备相关
     */
    public static native int videoNetClientUserLogout(int userHandle);

    /***
     * @brief 流媒体创建视频流连接
     * @param userHandle 用户登录的句柄
     * @param channelIndex 通道号 如果是NVR需要填写对应的通道号
     * @param stream 流类型 参考@ StreamEnumType
     * @param videoNetClientConnectType 	流类型 参考@ VideoNetClientConnectType
     * @param pSendResult 发送结果
     * @return 返回是否发送实时流创建命令成功的标记 实际创建流结果需要在创建视频流的时候注册的回调中返回
     */
    public static native int videoNetClientRealStreamConnect(int userHandle, int channelIndex, int stream, int videoNetClientConnectType, int[] pSendResult);

    /***
     * @brief	断开视频流图像连接
     * @param nStreamHandle 参考@videonetclient_RealStream_Connect
     * @return	0 成功	其他跟设备相关
     */
    public static native int videoNetClientRealStreamDisconnect(int nStreamHandle);

    /***
     * @brief	注册图像创建回调函数
     * @param hStreamHandle 视频数据句柄,参考@videonetclient_RealStream_Connect
     * @return 0 成功	其他跟设备相关
     */
    public static native int videoNetClientStreamMediaCB(int hStreamHandle);

    //控制PTZ转动命令
    public static native int videoNetClientPTZControl(int nUserHandle, int nPTZControlType, int nPTZSpeed, int nPTZSlowType, int nPTZLensType);

    // 强制I帧命令
    public static native int videoNetClientForceIFrame(int nUserHandle, int nStreamIndex);

    /***
     * @brief	远程控制命令
     * @param hStreamHandle 视频数据句柄 参考@videonetclient_RealStream_Connect or videonetclient_History_StreamMultiType_Connect or videonetclient_History_StreamPlayBackStart
     * @param control 指令 所有指令都是跟@videonetclient_RealStream_Connect 或者@videonetclient_History_StreamMultiType_Connect 方法对应
     * @return 返回是否发送远程控制命令成功的标记 实际控制表现跟设备反馈相关
     */
    public static native int videoNetClientStreamMediaControl(int hStreamHandle, int control);

    /***
     * @brief	订阅事件
     * @param nUserHandle 用户登录的句柄
     * @return 返回0 为订阅成功
     */
    public static native int videoNetClientSubscribeEvent(int nUserHandle);

    /***
     * @brief	取消订阅事件
     * @param nUserHandle 用户登录的句柄
     * @return 返回0 为取消订阅成功
     */
    public static native int videoNetClientUnSubscribeEvent(int nUserHandle);

    /***
     * @brief 创建一个历史录像检索流	无论如何都可以把返回的句柄给 videoNetClientHistoryStreamDestroy接口来释放
     * @param nResultErrCode 物理错误码结果数组
     * @param ntag 视频类型
     * @param nUserHandle 用户登录的句柄
     * @param pBeginTime_1 ~ pBeginTime_6	开始时间
     * @param pEndTime_1 ~ pEndTime_6	结束时间
     * @param nChannelIndex	通道号 参照@ ChannelEnumType
     * @return 检索过程的参数验证结果，如果是错误的，那么会有对应的错误值，如果是正确的，那么会返回当前创建的这个流的句柄
     */
    public static native int videoNetClientHistoryStreamMultiTypeCreate(int[] nResultErrCode, int ntag, int nUserHandle, int pBeginTime_1, int pBeginTime_2, int pBeginTime_3, int pBeginTime_4, int pBeginTime_5, int pBeginTime_6,
                                                                        int pEndTime_1, int pEndTime_2, int pEndTime_3, int pEndTime_4, int pEndTime_5, int pEndTime_6,
                                                                        int nChannelIndex);

    /***
     * @brief 停止检索或者是查询
     * @param hstreamhandle 检索或者查询创建的流的句柄
     * @return 返回0为成功，其他单独处理
     */
    public static native int videoNetClientHistoryStreamDestroy(int hstreamhandle);

    /***
     * @brief	查询连接流
     * @param nUserHandle	用户登录的句柄
     * @return	参考@ HistoryStream
     */
    public static native int videoNetClientHistoryStreamQueryConnect(int nUserHandle, int slicenum, int timeout, int tcpflag,
                                                              byte[] querystring__, byte[] querystringreturnbuffer, int nResultErrCode[]);

    /***
     * @brief	关闭查询流
     * @param hstreamhandle 查询创建的流的句柄
     * @return	返回0 为成功  其他单独处理
     */
    public static native int videoNetClientHistoryStreamQueryDisconnect(int hstreamhandle);

    /***
     * @brief 查询下一条
     * @param hstreamhandle 创建的流的句柄
     * @return 结果 参考@ RecordListVO
     */
    public static native ArrayList<RecordListVO> videoNetClientHistoryStreamMultiTypeQueryNext(int hstreamhandle);

    /***
     * @brief 回放控制命令
     * @param hstreamhandle 创建的流的句柄
     * @param eStreamMediaType 参考@ VideoNetClientPlayBackControlType
     * @param pTime_1 ~ pTime_6	定位时间
     * @return 返回0 为成功  其他单独处理
     */
    public static native int videoNetClientHistoryStreamPosition(int hstreamhandle, int eStreamMediaType, int pTime_1, int pTime_2, int pTime_3, int pTime_4, int pTime_5, int pTime_6);

    /***
     * @brief 创建一个历史录像检索流回调
     * @param hstreamhandle 创建的流的句柄
     * @return 返回0 为成功  其他单独处理
     */
    public static native int videoNetClientHistoryStreamCB(int hstreamhandle);

    /***
     * @brief 创建一条语音流
     * @param nVoiceStreamhandle 返回的语音流句柄
     * @param nUserHandle 用户登录的句柄
     * @return 返回0 为成功  其他单独处理
     */
    public static native int videoNetClientVoiceStreamConnect(int[] nVoiceStreamhandle, int nUserHandle);
    /***
     * @brief 发送语音数据
     * @param nVoiceStreamhandle 语音流的句柄
     * @param byVoiceData 语音数据
     * @param byDatalen 数据长度
     * @return 返回0 为成功  其他单独处理
     */
    public static native int videoNetClientVoiceStreamSend(int nVoiceStreamhandle, byte[] byVoiceData, int byDatalen);

    /***
     * @brief 关闭语音流
     * @param nVoiceStreamhandle 语音流的句柄
     * @return 返回0 为成功  其他单独处理
     */
    public static native int videoNetClientVoiceStreamDisconnect(int nVoiceStreamhandle);

    /***
     * @brief 创建一条语音流回调
     * @param nVoiceStreamhandle 语音流的句柄
     * @return 返回0 为成功  其他单独处理
     */
    public static native int videoNetClientVoiceStreamCB(int nVoiceStreamhandle);

    /***
     * @brief 目前主要用于检查一下回放播放数据的健壮性
     * @param userHandle 是否连接
     * @param szFileName 录制p6s数据时候的文件头
     * @param result  0 表示正在播放文件中，但是在该时间段内没有数据  1表示正在播放文件中，并且在该时间段内有数据  -1表示参数非法或者是文件打开失败  -2 表示文件读取越界
     * @return 0 表示正在播放文件中，但是在该时间段内没有数据  1表示正在播放文件中，并且在该时间段内有数据  -1表示参数非法或者是文件打开失败  -2 表示文件读取越界
     */
    public static native int videoNetClientDataExistCheck(int userHandle, byte[] szFileName, int[] result);

    /***
     * 获取设备信息
     * @param userHandle
     * @return
     */
    public static native DeviceInfoVO videoNetClientGetDeviceInfo(int userHandle);
    /***
     * 获取IPC网络配置 网络类型，本地网络，GCloud网络，远程网络等
     * @param userHandle
     * @return
     */
    public static native NetcfcVO videoNetClientGetNetcfg(int userHandle);

    /***
     * @brief 获取网卡信息
     * @param userHandle 用户登录的句柄
     * @return int[0~5]	网卡网络状态
     */
    public static native int videoNetClientGetNetcardInfo(int userHandle,int[] netStatus);
    /***
     * @brief 视频网络初始化（第一步）
     * @return  返回 0 为成功 其他单独处理
     */
    public static native int videoNetClientStart();

    /***
     * @brief 视频网络逆初始化
     *  @return  返回 0 为成功 其他单独处理
     */
    public static native int videoNetClientStop();

    /***
     * @brief 设备是否在线
     * @param domainName 设备域名
     * @param nSysTime  超时 时间 example ：4000ms
     * @param nServicePort
     * @return  1 在线 0 不在线  2	域名不合法 负值 其他错误类型
     */
    public static native int videoNetClientDeviceIsOnline(byte[] domainName, int nSysTime, int nServicePort);
}
