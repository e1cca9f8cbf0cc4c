/*
 * Declares static native methods whose bodies live entirely in a native library. The Java class
 * holds no state and no logic, so each argument goes straight to native code and each result comes
 * straight back. Calls work only once that library has been loaded into the process.
 */
package YY_J;

// JNI entry points; the native library binds them by this class and method names.
public class N {

    /**
     * When a method is bound by its exported symbol, the dollar sign in a name like this one is
     * escaped as _00024 and an underscore as _1. Native code must therefore export that exact
     * escaped form, or the first call throws UnsatisfiedLinkError.
     */
    public static native String M$mITdbo(String s);

    /**
     * Renaming the class, its package or any method, or changing a parameter type, changes what
     * the native side must match. The mismatch only shows up when that method is first called, not
     * at compile time.
     */
    public static native long M$oMD214(String s, long l, int i, int i1, int i2, int i3);

    public static native void M0s8NeYn(long l, Object object, int i, String s);

    public static native long M135Cu0D(long l);

    public static native void M1cMYXGO(String s);

    public static native int M1gJHszj(String s, int i);

    public static native int M4mrObfZ(String s);

    public static native void M4znfYdB(long l, Object object, boolean b);

    public static native boolean M51RPBJe(long l, Object object, String s);

    public static native void M5K_ewhl(String s);

    public static native long M5_IQXaH(int i, int i2, boolean b, boolean b2, byte b3, byte[] bytes);

    public static native void M6Dz0nZ5(long l, Object object);

    public static native void M6H_IiaF(int i, String s);

    public static native void M6sIJDgy(long l, Object object, boolean b, boolean b2, boolean b3);

    public static native String M6xubM8G();

    public static native byte[] M7CZ_Klr();

    public static native void M7UXCmoq(String s, long l, int i, long l2);

    public static native void M9XfPu17(String s, String s2);

    public static native long MA4X1aZa(Object object, long l, long l2);

    /**
     * The native side reads parameters by position. Swapping two arguments of the same type, such
     * as two booleans here, still compiles and still links, but hands each value to the wrong
     * native parameter.
     */
    public static native long MB3ntV7V(String s, String s2, boolean b, String s3, boolean b2, boolean b3, boolean b4, int i, long l, String s4, long l2, boolean b5, boolean b6, int i2);

    public static native void MBT1i5cd(long l, Object object, long l2, int i);

    public static native void MCIk73GZ(long l, Object object);

    public static native void MCImhGql();

    public static native void MCOoy9aL(long l, Object object, int i);

    public static native void MDHCz3JR(long l, Object object, int i, String[] strings);

    public static native void MDkrKi31(String[] strings);

    public static native void MDpuHJTB(long l, Object object, long l2);

    public static native void MERCiIV8(long l);

    public static native void MFFzPOVw();

    public static native void MFMSMsgZ(long l, long l2, int i);

    public static native boolean MFTJCvBh();

    public static native void MFpRjSMv(long l, Object object);

    public static native void MGDonLy0(long l, String s);

    public static native void MGLIR7Sc(long l, Object object);

    public static native void MGVAvp19();

    public static native void MGnQU$47(long l, Object object, long l2);

    public static native void MGpRIf3P(int i);

    public static native long MH0bOwlk(Object object);

    public static native void MHopMqLX(String s, long l);

    public static native void MHz6Fn06();

    public static native String[] MHzche6O();

    public static native long MILRV9Ch(String s, long l, int i, int i2, int i3, int i4);

    public static native void MJcct7gJ(long l, long l2);

    public static native void MJl0LdjQ(long l);

    public static native void MKFm_qQ7(long l, Object object);

    public static native long ML0T8q1U();

    public static native void ML40H8ed(String s, String s2);

    public static native void MLJecZJ9(String s);

    public static native void MLlibBXh(boolean b, Throwable throwable);

    public static native void MMQNrx78(long l, long l2);

    public static native void MMW1G0N1(long l);

    public static native void MOgCa3d$();

    public static native int MOiBJ1qS();

    public static native void MPquHBNa(String[] strings);

    public static native void MRN$Vid3();

    public static native void MROCxiBo();

    public static native void MRlw2LEn(String s, long l, int i, long l2);

    public static native void MS2l1kNx(long l, Object object, boolean b);

    public static native void MTDsfZGe(String s, long l);

    public static native void MTILOhAQ(int i, boolean b, boolean b2, byte b3, byte[] bytes, Object object, long l);

    public static native void MTULt02u(long l, Object object, String s, boolean b, int i);

    public static native void MUoYiNbY(String s, String s2);

    public static native void MYwg$x8E(long l);

    public static native String MZJ2lrZY(String s);

    public static native void MZJzyjAa(int i);

    public static native String MZWMOP4I(String s, String s2);

    public static native void M_Gv8TwM(String s, long l, long l2);

    public static native void M_y76mct(String s);

    public static native void MabZ5m6r(long l, Object object);

    public static native void MbPIImnU(long l, Object object, int i, long l2);

    public static native int McDUim_I(long l, Object object, String s, int i, String s2, String[] strings, boolean b);

    public static native String MdC43qwX(String s);

    public static native boolean MdFi6sVQ(long l);

    public static native void MeBvNXm5(long l, Object object);

    public static native boolean MfCxA8r3(long l, Object object, Object object2, int i, int i2);

    public static native void MffNhCLU(String s, long l);

    public static native void MgIIMpT9(long l, Object object, Object object2);

    public static native long MgZ6DfEQ(Object object, boolean b);

    public static native boolean MgwJQAH1(long l, Object object, String s, boolean b);

    public static native void Mhp54Oqs(long l, Object object);

    public static native void MiAkQ_SU(int i);

    public static native void MiJIMrTb(long l, Object object, long l2);

    public static native void MjkxYa$B(long l, Object object, String s, String s2);

    public static native long Mk1ai9mx(String s, long l, int i);

    public static native void MkCErf0X(long l, long l2, String s, String s2);

    public static native long MklbOJun();

    public static native void MmS4zlEt(String s);

    public static native boolean Mmqqda9c(String s);

    public static native void MmyrhqXB(String s, long l, int i, long l2);

    public static native long MnDEFloP(Object object);

    public static native int MnO2u2DQ(int i);

    public static native void MnPUhNKP(long l, Object object, boolean b);

    public static native boolean MorcXgQd(String s, String s2);

    public static native String MpCt7siL(String s);

    public static native void MpF$179U(long l, Object object, long[] longs);

    public static native void MpWH3VIr(long l, Object object, int i, boolean b);

    public static native void MpnFLFF2(long l, Object object, boolean b);

    public static native long MqTDYvZd(Object object, long l, boolean b, boolean b2, boolean b3, int i, boolean b4, int i2);

    public static native void MrKsqeCD(String s, long l, long l2);

    public static native void MrWG2uUW(String s, long l, int i, long l2);

    public static native boolean MsCvypjU(String s);

    public static native boolean MsOKBrZ5(String s, byte[] bytes);

    public static native void Mt26m31j(long l, Object object, int i);

    public static native long MtKTTHie(String s, long l, boolean b);

    public static native long MuOIsMvf(Object object, long l, String s, int i, boolean b, boolean b2, boolean b3, boolean b4, boolean b5, int i2, boolean b6, int i3);

    public static native void Muq3ic6p(long l, String s, byte[][] bytes, boolean b, long l2);

    public static native void Muzzhk_L(long l, Object object, boolean b);

    public static native boolean MvHusd1J(long l, Object object, String s, String s2);

    public static native String MvO$oy3r(int i);

    public static native void Mw73xTww(String s, String s2);

    public static native boolean MwJCBTMQ(long l, Object object, Object[] objects, int[] ints, int[] ints2, boolean b);

    public static native void MyRIv1Ij(long l, String s, int i, int i2);

    public static native long MymnNC4_(Object object, long l, long l2);

    public static native void MyoFZt$2(long l, Object object, String s, int i, String s2, String[] strings);

}
