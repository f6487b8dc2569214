/*
 * Parses a JSON credit-progress reply into a new CreditProgressModel with the apply code, credit,
 * progress and button state, all kept as text. modelWithData reads the argument's text form. It
 * copies each key only when the key is present and not JSON null, so an absent key leaves the
 * matching getter returning null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

public class CreditProgressModel extends MCBaseModel
{
    private String applyCode;
    private String credit;
    private String progress;
    private String buttonState;
    
    public String getCredit()
    {
        return this.credit;
    }
    
    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getProgress() {
        return this.progress;
    }
    
    public void setProgress(String progress) {
        this.progress = progress;
    }
    
    public String getButtonState() {
        return this.buttonState;
    }

    /**
     * Returns the applyCode value, because there is no separate apply-state field.
     */
    public String getApplyState() {
        return this.applyCode;
    }
    
    public void setApplyCode(String applyCode) {
        this.applyCode = applyCode;
    }

    /**
     * Returns null for a null argument, for empty text, and for text that fails to parse. The
     * success path returns from inside the try, so only a caught exception reaches the trailing
     * null.
     */
    @Override
    public MCBaseModel modelWithData(Object paramObject)
    {
        CreditProgressModel localCreditProgressModel = null;
        if ((paramObject != null) && (paramObject.toString().length() > 0)) {
        	String str = paramObject.toString() ;
        	if ((str != null) && (str.length() > 0)) {
                localCreditProgressModel = new CreditProgressModel();
            try
            {
                JSONObject localJSONObject = new JSONObject(str);
                if (!localJSONObject.isNull("progress"))
                {
                    String progress = localJSONObject.getString("progress");                    
                    localCreditProgressModel.setProgress(progress);
                }
                if (!localJSONObject.isNull("applyCode"))
                {
                    String code = localJSONObject.getString("applyCode");                    
                    localCreditProgressModel.setApplyCode(code);
                }
                if (!localJSONObject.isNull("credit"))
                {
                    String credit = localJSONObject.getString("credit");                    
                    localCreditProgressModel.setCredit(credit);
                }
                if (!localJSONObject.isNull("buttonState"))
                {
                    // There is no setter for this field, so the parser assigns it directly on the
                    // new instance.
                    localCreditProgressModel.buttonState = localJSONObject.getString("buttonState");
                }
                return localCreditProgressModel;
            }

            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        }
    }
      return null;
    }
}
