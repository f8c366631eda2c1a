/*
 * Wraps a SOAP reply that exposes one property to the serialization layer: index 0, named
 * "Result", holding a ResultStatus that the indexed property overrides read and write.
 */
package com.obdezo.taxibooker.web;

import com.obdezo.taxibooker.soap.serialization.PropertyInfo;
import com.obdezo.taxibooker.soap.serialization.SoapObject;
import com.obdezo.taxibooker.web.service.payment.ResultStatus;

import java.util.Hashtable;

/**
 ** A soap response head
 **/
public class SoapResponse extends SoapObject
{
	private ResultStatus result;
	
	public SoapResponse()
	{
		super("","");
	}
	
	/**
	 * Reads the "Result" child of the given reply and wraps it in a ResultStatus. Any exception
	 * from a missing property, a failed cast or a failed conversion is swallowed, which leaves the
	 * result null.
	 */
	public SoapResponse(SoapObject response)
	{
		super("","");
		
		try
		{
			 SoapObject ResultObject = (SoapObject)response.getProperty("Result");
			 setResult(new ResultStatus(ResultObject));
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public void setResult(ResultStatus value)
	{
		this.result = value;
	}
	
	public ResultStatus getResult(ResultStatus value)
	{
		return this.result;
	}
	
	
	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		Object Result_ = null;
		// Any index other than 0 returns null.
		switch(index)
		{
			case 0:
				Result_ = result;
				break;
		}
		return Result_;
	}

	@Override
	public void setProperty(int index, Object obj)
	{
		switch(index)
		{
			case 0:
				result = (ResultStatus)obj;
				break;
		}	
	}

	@Override
	public void getPropertyInfo(int index, Hashtable table,PropertyInfo propertyInfo)
	{
		switch(index)
		{
			case 0:
				propertyInfo.name = "Result";
				propertyInfo.type = PropertyInfo.OBJECT_CLASS;
				break;
		}		
	}

}
