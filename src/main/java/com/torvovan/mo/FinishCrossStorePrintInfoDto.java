package com.torvovan.mo;

/**
 * Tells the cloud that a cross-store print job was done (sent as JSON only).
 */
public class FinishCrossStorePrintInfoDto {
    private int fromUserId;
    private long crossStorePrintInfoUid;
    private long uid;
    private String remark;
    private String printerName;

    public FinishCrossStorePrintInfoDto(int fromUserId, long crossStorePrintInfoUid, long uid,
                                        String remark, String printerName) {
        this.fromUserId = fromUserId;
        this.crossStorePrintInfoUid = crossStorePrintInfoUid;
        this.uid = uid;
        this.remark = remark;
        this.printerName = printerName;
    }
}
