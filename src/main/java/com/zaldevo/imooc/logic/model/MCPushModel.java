/*
 * Turns a push payload into a model with content, a push type and a sender that holds only a user
 * id. The payload is a JSON array whose first element wraps a data object. convertIntToType maps
 * the numeric type code from that data object to an MCPushType.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.imooc.logic.utils.NumberUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCPushModel extends MCDataModel implements Serializable{
	private String id;
	private MCBaseDefine.MCPushType type;
	private String content;
	private MCUserModel sender;
	
	protected MCBaseDefine.MCPushType convertIntToType(int i)
	  {
	    // Codes 0 to 4 map in order to system, friend message, new user registration, friend
	    // request and course update. Any other code, such as 7 or -1, falls back to system.
	    if (i == 0)
	      return MCBaseDefine.MCPushType.MC_PUSH_TYPE_SYSTEM;
	    if (i == 1)
	      return MCBaseDefine.MCPushType.MC_PUSH_TYPE_FRIENDMSG;
	    if (i == 2)
	      return MCBaseDefine.MCPushType.MC_PUSH_TYPE_NEWUSERREGIST;
	    if (i == 3)
	      return MCBaseDefine.MCPushType.MC_PUSH_TYPE_FRIENDREQUEST;
	    if (i == 4)
	      return MCBaseDefine.MCPushType.MC_PUSH_TYPE_COURSEUPDATE;
	    return MCBaseDefine.MCPushType.MC_PUSH_TYPE_SYSTEM;
	  }
	

	  public String getContent()
	  {
	    return this.content;
	  }

	  public MCUserModel getSender()
	  {
	    return this.sender;
	  }

	  public MCBaseDefine.MCPushType getType()
	  {
	    return this.type;
	  }

	  /**
	   * Expects a JSON array and reads only its first element. Returns null for empty text. The
	   * content, type and sender are filled here; id stays unset.
	   */
	  @Override
	  public MCPushModel modelWithData(Object data)
	  {
	    MCPushModel result = null;
	    String text = data.toString();
	    if ((text != null) && (text.length() > 0)) {
	      result = new MCPushModel();
	      try {
	        // Text that is not a JSON array, or an empty array, throws here and is caught. The
	        // caller then gets a model with every field null, not null itself.
	        JSONArray jsonArray = new JSONArray(text);
	        JSONObject jsonObject = jsonArray.getJSONObject(0);

	        MCUserModel senderUser = null;
	        if (jsonObject.has("kind")) {
	          jsonObject.getString("kind");
	        }
	        // Without a data key, content, type and sender stay null. Inside data, the content,
	        // type and uid keys are all required, and a missing one stops parsing partway.
	        if (jsonObject.has("data")) {
	          JSONObject dataObject = jsonObject.getJSONObject("data");
	          result.setContent(dataObject.getString("content"));
	          result.setType(convertIntToType(NumberUtil.toInteger(dataObject.getString("type"))));
	          senderUser = new MCUserModel();
	          senderUser.setId(dataObject.getString("uid"));
	          result.setSender(senderUser);
	        }
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	    }

	    return result;
	  }

	  public void setContent(String content)
	  {
	    this.content = content;
	  }

	  public void setSender(MCUserModel sender)
	  {
	    this.sender = sender;
	  }

	  public void setType(MCBaseDefine.MCPushType type)
	  {
	    this.type = type;
	  }


	  @Override
	  public String getId()
	  {
	    return this.id;
	  }


	  public void setId(String id)
	  {
	    this.id = id;
	  }
}
