/*
 * Extends Subscriber with the details of one request: action id, old and new ser types, a
 * default-registration flag string, client IP, channel, sender and a promotion flag. Each of its
 * three constructors hands straight to the matching Subscriber constructor, so all parsing and
 * defaults come from there.
 */
package com.jalrolix.vas.data.obj;

public class SubscriberData extends Subscriber {
    private String actionId;
    private String serTypeOld;
    private String serTypeNew;
    private String registerMIDefault;
    private String ipClient;
    
    
    public String getActivePromotionMms()
    {
        return activePromotionMms;
    }

   
    public void setActivePromotionMms( String activePromotionMms )
    {
        this.activePromotionMms = activePromotionMms;
    }
    
    /**
     * Starts null, unlike channel and sender, which start as "", so callers must allow for null
     * here.
     */
    private String activePromotionMms = null;
    
/**
 * Runs Subscriber's empty constructor implicitly, so inherited fields keep their defaults.
 */
public SubscriberData() {
    }


    public SubscriberData(String msisdn, String subinfor) {
        super(msisdn, subinfor);
        
    }

    public SubscriberData(String msisdn, String sub_id, String contract_id, int service_type, String ser_name_new, String ser_name_old) {
        super(msisdn, sub_id, contract_id, service_type, ser_name_new, ser_name_old);
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String action_id) {
        this.actionId = action_id;
    }

    public String getSerTypeNew() {
        return serTypeNew;
    }

    public void setSerTypeNew(String serTypeNew) {
        this.serTypeNew = serTypeNew;
    }

    public String getSerTypeOld() {
        return serTypeOld;
    }
    public void setSerTypeOld(String serTypeOld) {
        this.serTypeOld = serTypeOld;
    }
    
    private String channel = "";
    public String getSender() {
		return sender;
	}

	/**
	 * Maps null to "". Together with the "" starting value, this means getSender never returns
	 * null.
	 */
	public void setSender(String sender) {
		if (sender == null)
			this.sender = "";
		else
			this.sender = sender;
	}

	private String sender = "";
    
    public String getChannel() {
		return channel;
	}

	/**
	 * Unlike setSender, this stores null as given.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getRegisterMIDefault() {
        return registerMIDefault;
    }

    public void setRegisterMIDefault(String registerMIDefault) {
        this.registerMIDefault = registerMIDefault;
    }
    
    public String getIpClient() {
        return ipClient;
    }

    public void setIpClient(String ipClient) {
        this.ipClient = ipClient;
    }    
}
