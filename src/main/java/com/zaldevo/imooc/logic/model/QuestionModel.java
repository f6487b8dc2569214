/*
 * Parses a JSON question into a QuestionModel with its id, module id, name, score and a list of
 * parsed options. modelWithData forwards to parseQuestion, which fills a new instance and builds
 * each option through QuestionOptionModel.parseOption. Answer rule, answer status, time and
 * question type are not read from JSON and stay null until their setters are called.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.model.MCBaseModel;
import com.zaldevo.base.type.MCTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionModel extends MCBaseModel
{
    private MCBaseDefine.MCAnswerRule answerRule;
    private MCBaseDefine.MCAnswerStatus answerStatus;
    private String name;
    private String id;
    private int moduleId;
    /**
     * Raw list holding whatever parseOption returns for each option, in the order of the options
     * array.
     */
    private List options;
    private int score;
    private MCTime time;
    private MCBaseDefine.MCQuestionType questionType;
    
    @Override
    public MCBaseModel modelWithData(Object paramObject)
    {
        return parseQuestion(paramObject);
    }
    
    public MCBaseDefine.MCAnswerRule getAnswerRule()
    {
        return this.answerRule;
    }
    
    public MCBaseDefine.MCAnswerStatus getAnswerStatus()
    {
        return this.answerStatus;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public int getModuleId()
    {
        return this.moduleId;
    }
    
    public List getOptions()
    {
        return this.options;
    }
    
    public int getScore()
    {
        return this.score;
    }
    
    public MCTime getTime()
    {
        return this.time;
    }
    
    public MCBaseDefine.MCQuestionType getQuestionType()
    {
        return this.questionType;
    }
    
    public QuestionModel parseQuestion(Object paramObject)
    {
        QuestionModel localQuestionModel = null;
        // The argument must be non-null, because its text form is taken before any check; empty
        // text returns null.
        String str = paramObject.toString();
        if ((str != null) && (str.length() > 0))
        {
            localQuestionModel = new QuestionModel();
            
            
            try
            {
                JSONObject localJSONObject = new JSONObject(str);
                // Keys are read in this order. A missing or mistyped key throws, so fields read
                // before it keep their values and the later ones stay unset.
                localQuestionModel.setId(localJSONObject.getString("id"));
                localQuestionModel.setModuleId(localJSONObject.getInt("mid"));
                localQuestionModel.setName(localJSONObject.getString("name"));
                localQuestionModel.setScore(localJSONObject.getInt("score"));
                // The options value is taken as text and parsed again as a JSON array. An entry
                // that is not a JSON object makes getJSONObject throw.
                JSONArray msquare = new JSONArray(localJSONObject.getString("options"));
                List localArrayList = new ArrayList();   
                int i = 0;
                // For example, an options array of three objects gives a three-element list whose
                // first entry comes from index 0.
                for (;i<msquare.length();i++)
                {
                    localArrayList.add(new QuestionOptionModel().parseOption(msquare.getJSONObject(i)));                     
                }
                localQuestionModel.setOptions(localArrayList); 
            }
            catch (Exception localException)
            {
                // On failure the partly filled model is still returned, not null. An error in
                // options leaves options null even though id, module id, name and score are set.
                localException.printStackTrace();
            }
        }
        return localQuestionModel;
    }
    
    public void setAnswerRule(MCBaseDefine.MCAnswerRule paramMCAnswerRule)
    {
        this.answerRule = paramMCAnswerRule;
    }
    
    public void setAnswerStatus(MCBaseDefine.MCAnswerStatus paramMCAnswerStatus)
    {
        this.answerStatus = paramMCAnswerStatus;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setModuleId(int paramInt)
    {
        this.moduleId = paramInt;
    }
    
    public void setOptions(List paramList)
    {
        this.options = paramList;
    }
    
    public void setScore(int score)
    {
        this.score = score;
    }
    
    public void setTime(MCTime paramMCTime)
    {
        this.time = paramMCTime;
    }
    
    public void setQuestionType(MCBaseDefine.MCQuestionType paramMCQuestionType)
    {
        this.questionType = paramMCQuestionType;
    }

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
