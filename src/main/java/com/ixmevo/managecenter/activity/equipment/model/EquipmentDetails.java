/*
 * Holds the device detail payload as plain mutable fields, one nesting level per object in the
 * response: the top level carries flags and lists, EncryptBean, InstitutionBean and DetailBean
 * group their parts, and DetailBean reaches the readings through InfJsonStrBean and its three
 * ParamBean slots. No method does more than read or store a field, so there is no validation and
 * no required call order. Each getter hands back the very object or list that was stored, not a
 * copy, so edits made through it change this instance.
 */
package com.ixmevo.managecenter.activity.equipment.model;

import java.util.ArrayList;

/**
 * 设备详情（device/detail 的 data）
 */
public class EquipmentDetails {
    /**
     * Primitive int, so an absent value reads as 0 rather than null; code cannot tell a missing
     * value from an actual 0.
     */
    private int teachstatus;
    /**
     * Boxed Boolean, unlike the other flags, so it stays null when not supplied; unboxing it
     * directly, as in if (getIs_collect()), throws NullPointerException in that case.
     */
    private Boolean is_collect;
    private EncryptBean encrypt;
    /**
     * Declared as ArrayList rather than List, so setAuths accepts only that class or its
     * subclasses; the getter returns the stored list itself, so adding to it changes this object.
     */
    private ArrayList<String> auths;
    private InstitutionBean institution;
    /**
     * A plain string kept alongside the structured detail field below; the two are independent and
     * nothing here keeps them consistent.
     */
    private String device_detail;
    private DetailBean detail;

    public int getTeachstatus() {
        return teachstatus;
    }

    public void setTeachstatus(int teachstatus) {
        this.teachstatus = teachstatus;
    }

    public Boolean getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(Boolean is_collect) {
        this.is_collect = is_collect;
    }

    public EncryptBean getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(EncryptBean encrypt) {
        this.encrypt = encrypt;
    }

    public ArrayList<String> getAuths() {
        return auths;
    }

    public void setAuths(ArrayList<String> auths) {
        this.auths = auths;
    }

    public InstitutionBean getInstitution() {
        return institution;
    }

    public void setInstitution(InstitutionBean institution) {
        this.institution = institution;
    }

    public String getDevice_detail() {
        return device_detail;
    }

    public void setDevice_detail(String device_detail) {
        this.device_detail = device_detail;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    /**
     * Groups the int encrypt value with its verifycode string; encrypt is 0 and verifycode is null
     * when neither is set.
     */
    public static class EncryptBean {
        private int encrypt;
        private String verifycode;

        public int getEncrypt() {
            return encrypt;
        }

        public void setEncrypt(int encrypt) {
            this.encrypt = encrypt;
        }

        public String getVerifycode() {
            return verifycode;
        }

        public void setVerifycode(String verifycode) {
            this.verifycode = verifycode;
        }
    }

    /**
     * Pairs a boolean is_institution with an optional NoticeBean. The boolean defaults to false,
     * and the notice can be null whatever the flag says, so check both before reading title or
     * detail.
     */
    public static class InstitutionBean {
        private boolean is_institution;
        private NoticeBean institution;

        /**
         * The is prefix is added to a field already named is_institution, which gives the accessor
         * name isIs_institution.
         */
        public boolean isIs_institution() {
            return is_institution;
        }

        public void setIs_institution(boolean is_institution) {
            this.is_institution = is_institution;
        }

        public NoticeBean getInstitution() {
            return institution;
        }

        public void setInstitution(NoticeBean institution) {
            this.institution = institution;
        }

        public static class NoticeBean {
            private String title;
            private String detail;
            /**
             * int, so a missing readtime reads as 0.
             */
            private int readtime;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public int getReadtime() {
                return readtime;
            }

            public void setReadtime(int readtime) {
                this.readtime = readtime;
            }
        }
    }

    /**
     * Current status of the device: an online flag, two int codes, a display string and nested
     * readings. The state here is a separate field from InfJsonStrBean.state, and the two can hold
     * different values.
     */
    public static class DetailBean {
        private boolean online;
        private int state;
        private int workstate;
        /**
         * Text form kept apart from the int state; nothing in this class derives one from the
         * other.
         */
        private String stateStr;
        /**
         * Can be null when no readings were set, and every reading is reached through it, so check
         * it before chaining getters.
         */
        private InfJsonStrBean infJsonStr;

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getWorkstate() {
            return workstate;
        }

        public void setWorkstate(int workstate) {
            this.workstate = workstate;
        }

        public String getStateStr() {
            return stateStr;
        }

        public void setStateStr(String stateStr) {
            this.stateStr = stateStr;
        }

        public InfJsonStrBean getInfJsonStr() {
            return infJsonStr;
        }

        public void setInfJsonStr(InfJsonStrBean infJsonStr) {
            this.infJsonStr = infJsonStr;
        }

        /**
         * Aggregate readings: three int codes and six doubles, plus three ParamBean slots that
         * repeat the same six measures. Every double defaults to 0.0 when absent, so a real zero
         * reading and a missing one look the same.
         */
        public static class InfJsonStrBean {
            private int state;
            private int auth;
            private int manual;
            private double energy;
            private double voltage;
            private double cos;
            private double current;
            private double frequency;
            private double power;
            /**
             * paramA, paramB and paramC share the ParamBean type but are separate objects, and any
             * of them can be null independently.
             */
            private ParamBean paramA;
            private ParamBean paramB;
            private ParamBean paramC;

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public int getAuth() {
                return auth;
            }

            public void setAuth(int auth) {
                this.auth = auth;
            }

            public int getManual() {
                return manual;
            }

            public void setManual(int manual) {
                this.manual = manual;
            }

            public double getEnergy() {
                return energy;
            }

            public void setEnergy(double energy) {
                this.energy = energy;
            }

            public double getVoltage() {
                return voltage;
            }

            public void setVoltage(double voltage) {
                this.voltage = voltage;
            }

            public double getCos() {
                return cos;
            }

            public void setCos(double cos) {
                this.cos = cos;
            }

            public double getCurrent() {
                return current;
            }

            public void setCurrent(double current) {
                this.current = current;
            }

            public double getFrequency() {
                return frequency;
            }

            public void setFrequency(double frequency) {
                this.frequency = frequency;
            }

            public double getPower() {
                return power;
            }

            public void setPower(double power) {
                this.power = power;
            }

            public ParamBean getParamA() {
                return paramA;
            }

            public void setParamA(ParamBean paramA) {
                this.paramA = paramA;
            }

            public ParamBean getParamB() {
                return paramB;
            }

            public void setParamB(ParamBean paramB) {
                this.paramB = paramB;
            }

            public ParamBean getParamC() {
                return paramC;
            }

            public void setParamC(ParamBean paramC) {
                this.paramC = paramC;
            }

            /**
             * The same six double measures as the enclosing bean, without its int codes; no code
             * here sums these into the outer totals or derives them from those totals.
             */
            public static class ParamBean {
                private double energy;
                private double voltage;
                private double cos;
                private double current;
                private double frequency;
                private double power;

                public double getEnergy() {
                    return energy;
                }

                public void setEnergy(double energy) {
                    this.energy = energy;
                }

                public double getVoltage() {
                    return voltage;
                }

                public void setVoltage(double voltage) {
                    this.voltage = voltage;
                }

                public double getCos() {
                    return cos;
                }

                public void setCos(double cos) {
                    this.cos = cos;
                }

                public double getCurrent() {
                    return current;
                }

                public void setCurrent(double current) {
                    this.current = current;
                }

                public double getFrequency() {
                    return frequency;
                }

                public void setFrequency(double frequency) {
                    this.frequency = frequency;
                }

                public double getPower() {
                    return power;
                }

                public void setPower(double power) {
                    this.power = power;
                }
            }
        }
    }
}
