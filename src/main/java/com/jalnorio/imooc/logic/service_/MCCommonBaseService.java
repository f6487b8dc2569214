/*
 * Declares MCCommonBaseService, a BaseApiService subclass whose one added method,
 * analyzeDataWithResultDemo, takes a result, JSON text, a model class and a callback, and runs an
 * empty body.
 */
package com.jalnorio.imooc.logic.service_;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.BaseApiService;

public class MCCommonBaseService extends BaseApiService {
    // 空实现，不做任何处理
    public void analyzeDataWithResultDemo(final MCCommonResult mcCommonResult, String result_json,
                                          Class modelClass, final AnalyzeCallback resultBack) {
    }

}
