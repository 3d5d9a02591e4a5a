/*
 * Builds adapter error objects for ad load and show failures. Each static factory pairs a c_2 code
 * with a message and passes both, with log arguments, to the l_2 constructor. The placement
 * factories format the message from placement.c() and log placement.c(), placement.d() and the
 * message. getDomain reports GMA for every instance.
 */
package com.unity3d.scar.adapter.common;

/**
 * 광고를 로드하거나 표시할 때 어댑터가 보고하는 오류입니다.
 */
public class b_2 extends l_2 {

    public b_2(c_2 errorCode, String message, Object... logArguments) {
        super(errorCode, message, logArguments);
    }

    public b_2(c_2 errorCode, Object... logArguments) {
        // Leaves the message null, so only the code and log arguments reach l_2.
        super(errorCode, null, logArguments);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }

    /**
     * 로드되지 않은 광고를 표시하려 할 때의 오류입니다.
     */
    public static b_2 a(D4.c_2 placement) {
        String errorMessage = String.format(
                "Cannot show ad that is not loaded for placement %s", placement.c());
        return new b_2(c_2.AD_NOT_LOADED_ERROR, errorMessage,
                placement.c(),
                placement.d(),
                errorMessage
        );
    }

    /**
     * queryInfoMetadata 가 없을 때의 오류입니다.
     */
    public static b_2 g(D4.c_2 placement) {
        String errorMessage = String.format("Missing queryInfoMetadata for ad %s",
                placement.c());

        return new b_2(c_2.QUERY_NOT_FOUND_ERROR, errorMessage,
                placement.c(),
                placement.d(),
                errorMessage
        );
    }

    /**
     * 지원되지 않을 때의 오류입니다.
     */
    public static b_2 b(String errorMessage) {
        // Supplies no log arguments, unlike the placement-based factories.
        return new b_2(c_2.SCAR_UNSUPPORTED, errorMessage, new Object[0]);
    }

    /**
     * 광고 로드 중의 내부 오류입니다.
     */
    public static b_2 c(D4.c_2 placement,
                                                 String errorMessage) {
        return new b_2(c_2.INTERNAL_LOAD_ERROR, errorMessage,
                placement.c(),
                placement.d(),
                errorMessage
        );
    }

    /**
     * 광고 표시 중의 내부 오류입니다.
     */
    public static b_2 d(D4.c_2 placement,
                                                 String errorMessage) {
        return new b_2(c_2.INTERNAL_SHOW_ERROR, errorMessage,
                placement.c(),
                placement.d(),
                errorMessage
        );
    }

    /**
     * 신호 처리 중의 내부 오류입니다.
     */
    public static b_2 e(String errorMessage) {
        // The message is also its only log argument.
        return new b_2(c_2.INTERNAL_SIGNALS_ERROR, errorMessage, errorMessage);
    }

    /**
     * 광고가 없을 때의 오류입니다.
     */
    public static b_2 f(String placementId, String adUnitId,
                                             String errorMessage) {
        // Takes the IDs directly for callers without a placement object; j_2 uses it when no ad is
        // stored for the placement.
        return new b_2(c_2.NO_AD_ERROR, errorMessage,
                placementId, adUnitId, errorMessage
        );
    }
}
