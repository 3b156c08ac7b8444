/*
 * Holds one mutable snapshot of an air conditioner's state: video stream flags and metadata, light
 * mode, wind direction, power, gesture, recognition and heat-alarm switches. Most fields are plain
 * getter and setter pairs. Wind and gesture also have an integer mode: setWindMode and
 * getWindMode, and setGestureMode, translate that mode to and from pairs of booleans. clearState
 * returns fields to their start values. copyFrom overwrites this object from another one in place,
 * keeping this object's own resolution array.
 */
package com.weltarix.p2p.entity;

import java.util.Arrays;

public class AirConditionState {
	// 灯饰信息
    public final static int LIGHTING_AUTO = 0;
    public final static int LIGHTING_OPEN = 1;
    public final static int LIGHTING_CLOSE = 2;

    // 视频流数据
    private boolean isP2PEnalbe = true;
    private boolean isVideoLiving = false;
    private boolean isInOutSideMode = false;
    private boolean isVideoReplaying = false;
    private boolean isVideoRecording = false;
    private boolean enableSendDebug = false;
    private String videoName = "";
    private String versionId = "";
    private int lightMode = LIGHTING_AUTO;
    /**
     * Width is at index 0 and height at index 1; the array object is created once and only its
     * elements change afterwards.
     */
    private int[] resolution = new int[2];

    // 风口信息
    private boolean isWindBlowPerson = false;
    private boolean isWindAvoidPerson = false;
    
    // 机器开关
    private boolean isMachineOpen = false;
    
    // 手势信息
    private boolean gestureOpenClose = false;
    private boolean gestureWind = false;
    private boolean gestureConfirm = false;
    
    // 识别智能
    private boolean intelligentEnable = false;
    
    // 热源警报
    private boolean heatSourceEnable = false;

    /**
     * Resets fields to the values their initializers give, writing the resolution elements in
     * place; lightMode and gestureConfirm are not reset here and keep their last values.
     */
    public void clearState() {
        this.isP2PEnalbe = true;
        this.isVideoLiving = false;
        this.isInOutSideMode = false;
        this.isVideoReplaying = false;
        this.isVideoRecording = false;
        this.enableSendDebug = false;
        this.videoName = "";
        this.versionId = "";
        this.resolution[0] = 0;
        this.resolution[1] = 0;
        this.isWindBlowPerson = false;
        this.isWindAvoidPerson = false;
        this.isMachineOpen = false;
        this.gestureOpenClose = false;
        this.gestureWind = false;
        this.intelligentEnable = false;
        this.heatSourceEnable = false;
    }

    public boolean isP2PEnable() {
        return isP2PEnalbe;
    }

    public void setP2PEnable(boolean enable) {
        this.isP2PEnalbe = enable;
    }

    public boolean isVideoRecording() {
        return isVideoRecording;
    }

    public void setVideoRecording(boolean isVideoRecording) {
        this.isVideoRecording = isVideoRecording;
    }

    public boolean isEnableSendDebug() {
        return enableSendDebug;
    }

    public void setEnableSendDebug(boolean enableSendDebug) {
        this.enableSendDebug = enableSendDebug;
    }

    public String getVersRionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public boolean isVideoReplaying() {
        return isVideoReplaying;
    }

    public void setVideoReplaying(boolean isVideoReplaying) {
        this.isVideoReplaying = isVideoReplaying;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public boolean isVideoLiving() {
        return isVideoLiving;
    }

    public void setVideoLiving(boolean isVideoLiving) {
        this.isVideoLiving = isVideoLiving;
    }

    public boolean isInOutSideMode() {
        return isInOutSideMode;
    }

    public void setInOutSideMode(boolean isInOutSideMode) {
        this.isInOutSideMode = isInOutSideMode;
    }

    /**
     * Returns the internal array itself, so a caller writing into it changes this state, and a
     * later setResolution or clearState is visible through an array obtained earlier.
     */
    public int[] getResolution() {
        return resolution;
    }

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public void setResolution(int w, int h) {
        this.resolution[0] = w;
        this.resolution[1] = h;
    }

    public boolean isWindAvoidPerson() {
        return isWindAvoidPerson;
    }

    /**
     * Mode 1 means blow toward the person, 2 avoid the person, 3 neither; each case sets both
     * flags so they stay mutually exclusive, and any other value leaves both unchanged.
     */
    public void setWindMode(int mode) {
        switch (mode) {
            case 1:
                isWindBlowPerson = true;
                isWindAvoidPerson = false;
                break;
            case 2:
                isWindBlowPerson = false;
                isWindAvoidPerson = true;
                break;
            case 3:
                isWindBlowPerson = false;
                isWindAvoidPerson = false;
                break;
        }
    }

    /**
     * Inverse of setWindMode: both flags false gives 3, otherwise blow is tested first, so if both
     * were set true through the separate setters the result is 1.
     */
    public int getWindMode() {
        return (!isWindAvoidPerson && !isWindBlowPerson) ? 3
                : isWindBlowPerson ? 1 : 2;
    }

    public void setWindAvoidPerson(boolean windAvoidPerson) {
        this.isWindAvoidPerson = windAvoidPerson;
    }

    public boolean isWindBlowPerson() {
        return isWindBlowPerson;
    }

    public void setWindBlowPerson(boolean windBlowPerson) {
        this.isWindBlowPerson = windBlowPerson;
    }

    public boolean isMachineOpen() {
        return isMachineOpen;
    }

    public void setMachineOpen(boolean machineOpen) {
        this.isMachineOpen = machineOpen;
    }

    public boolean isGestureConfirm() {
        return gestureConfirm;
    }

    public void setGestureConfirm(boolean gestureConfirm) {
        this.gestureConfirm = gestureConfirm;
    }

    public boolean isGestureWind() {
        return gestureWind;
    }

    public void setGestureWind(boolean gestureWind) {
        this.gestureWind = gestureWind;
    }

    public boolean isGestureOpenClose() {
        return gestureOpenClose;
    }

    public void setGestureOpenClose(boolean gestureOpenClose) {
        this.gestureOpenClose = gestureOpenClose;
    }

    public boolean isHeatSourceEnable() {
        return heatSourceEnable;
    }

    public void setHeatSourceEnable(boolean heatSourceEnable) {
        this.heatSourceEnable = heatSourceEnable;
    }

    /**
     * Mode 0 turns both gesture kinds off and 1 enables only open/close; 2 and 3 enable only wind,
     * with gestureConfirm on or off respectively. Modes 0 and 1 leave gestureConfirm as it was,
     * and values outside 0 to 3 change nothing.
     */
    public void setGestureMode(int mode) {
        switch (mode) {
            case 0:
                gestureOpenClose = false;
                gestureWind = false;
                break;
            case 1:
                gestureOpenClose = true;
                gestureWind = false;
                break;
            case 2:
                gestureOpenClose = false;
                gestureWind = true;
                gestureConfirm = true;
                break;
            case 3:
                gestureOpenClose = false;
                gestureWind = true;
                gestureConfirm = false;
                break;
        }
    }

    public boolean isIntelligentEnable() {
        return intelligentEnable;
    }

    public void setIntelligentEnable(boolean intelligentEnable) {
        this.intelligentEnable = intelligentEnable;
    }

    /* 
     * 从另一个状态复制数据
     */
    public void copyFrom(AirConditionState state) {
        // Copies every field, including lightMode and gestureConfirm, which clearState skips; a
        // null state throws NullPointerException at this first read.
        this.isP2PEnalbe = state.isP2PEnalbe;
        this.isVideoLiving = state.isVideoLiving;
        this.isInOutSideMode = state.isInOutSideMode;
        this.isVideoReplaying = state.isVideoReplaying;
        this.isVideoRecording = state.isVideoRecording;
        this.enableSendDebug = state.enableSendDebug;
        this.videoName = state.videoName;
        this.versionId = state.versionId;
        // Resolution is copied element by element, so the two objects keep separate arrays and
        // later changes to one do not reach the other.
        this.resolution[0] = state.resolution[0];
        this.resolution[1] = state.resolution[1];
        this.isWindBlowPerson = state.isWindBlowPerson;
        this.isWindAvoidPerson = state.isWindAvoidPerson;
        this.isMachineOpen = state.isMachineOpen;
        this.gestureOpenClose = state.gestureOpenClose;
        this.gestureWind = state.gestureWind;
        this.intelligentEnable = state.intelligentEnable;
        this.lightMode = state.lightMode;
        this.gestureConfirm = state.gestureConfirm;
        this.heatSourceEnable = state.heatSourceEnable;
    }

    @Override
    public String toString() {
        // Lists only the video-related fields, light mode and resolution; wind, power, gesture,
        // recognition and heat fields are left out of the text.
        return "AirConditionState [isVideoLiving=" + isVideoLiving
                + ", isInOutSideMode=" + isInOutSideMode
                + ", isVideoReplaying=" + isVideoReplaying
                + ", isVideoRecording=" + isVideoRecording
                + ", enableSendDebug=" + enableSendDebug + ", videoName="
                + videoName + ", versionId=" + versionId + ", lightMode="
                + lightMode + ", resolution=" + Arrays.toString(resolution)
                + "]";
    }
}
