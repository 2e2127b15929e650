package com.ixdaro.xiaoviedeochat.domain;

import android.content.Context;
import android.graphics.Color;

import com.ixdaro.xiaoviedeochat.R;

import java.io.Serializable;

public class CallRecordEntity implements Serializable {
    public static final int CALL_TYPE_OUT = 1;
    public static final int CALL_TYPE_IN = 2;

    public static final int DEVICE_TYPE_DEICE = 1;
    public static final int DEVICE_TYPE_PHONE = 0;

    public static class Status {
        public static final int MISSED = 0;
        public static final int INCOMING = 1;
        public static final int DECLINED = 2;
        public static final int OFFINE = 3;
        public static final int CANCELED = 4;

        public static String getCallTime(Context context, TimeList timeList) {
            String s = "";   
            switch (timeList.getInOut()) {
            //内容发出去
			case CALL_TYPE_OUT:
				switch (timeList.getStatus()) {
				case Status.OFFINE:
				case Status.MISSED:
					s = context.getResources().getString(R.string.Canceled);
					break;
				case Status.CANCELED:
					s = context.getResources().getString(R.string.Canceled);
					break;
				case Status.INCOMING:
					s = getTime(context, timeList.getDiff());
					break;
				case Status.DECLINED:
					s = context.getResources().getString(R.string.Declined);
					break;

				default:
					s = context.getResources().getString(R.string.Canceled);
					break;
				}

				break;
				
				//收进来
			default:
				switch (timeList.getStatus()) {
				case Status.MISSED:
				case Status.DECLINED:
				case Status.OFFINE :
				case Status.CANCELED:
					s = context.getResources().getString(R.string.Missed);
					break;

				case Status.INCOMING:
					s = getTime(context, timeList.getDiff());
					break;
				default:
					s = context.getResources().getString(R.string.Missed);
					break;
				}	

				break;
			}
            return s;

            
        }

        private static String getTime(Context context, int time) {
        	  String s = "";
              if ((time / 3600) > 0) {
                  s = context.getResources().getString(R.string.callTimeHrs);
                  s = String.format(s, (time / 3600), ((time % 3600) / 60));
              } else if ((time / 60) > 0) {
                  s = context.getResources().getString(R.string.callTimeMins);
                  s = String.format(s, (time / 60), (time % 60));
              } else {
                  s = context.getResources().getString(R.string.callTimeSecs);
                  s = String.format(s, (time % 60));
              }

              return s;
            
        }

        public static int getStatusIcon(int inOut,int status) {
            int icon = R.drawable.phone_in_red;
            if (inOut == CALL_TYPE_OUT ) {
            	return R.drawable.phone_go_black;
            } else {
            	switch (status) {
    			case CallRecordEntity.Status.INCOMING:
    				icon = R.drawable.phone_in_black;
    				break;
    			default:
    				icon = R.drawable.phone_in_red;
    				break;
    			}
            }

            return icon;
        }

        public static int getStatusColor(int inOut,int status) {
            int color = Color.BLACK;

        	  if (inOut == CALL_TYPE_OUT ) {
              	return color;
              } else {
              	switch (status) {
      			case CallRecordEntity.Status.MISSED:
      			case CallRecordEntity.Status.DECLINED:
      			case CallRecordEntity.Status.OFFINE:
      			case CallRecordEntity.Status.CANCELED:
      				color = Color.RED;
      				break;
      			default:
      				break;
              	}
              }
            return color;
        }
    }

    private int status;
    private String customerId;
    private long lastCallTime;
    private String name;
    private String logo;
    private int notCalls;
    private int inOut;
    private int caType;
    

    private static final long serialVersionUID = 1L;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public long getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getNotCalls() {
        return notCalls;
    }

    public void setNotCalls(int notCalls) {
        this.notCalls = notCalls;
    }

    public int getInOut() {
        return inOut;
    }

    public void setInOut(int inOut) {
        this.inOut = inOut;
    }

    public int getCaType() {
        return caType;
    }

    public void setCaType(int caType) {
        this.caType = caType;
    }

}
