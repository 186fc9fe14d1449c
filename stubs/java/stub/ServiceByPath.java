package stub;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Part of the SOAP stand-in: the programs reach it as their HTTP proxy, so the request line holds
 * the real service address (.../services/SeasApplySyn?wsdl). This handler picks the service named
 * by the last segment of that path.
 */
public class ServiceByPath extends BasicHandler {

	public void invoke(MessageContext msgContext) throws AxisFault {
		String path = String.valueOf(msgContext.getProperty(MessageContext.TRANS_URL));
		int query = path.indexOf('?');
		if (query > -1) {
			path = path.substring(0, query);
		}
		msgContext.setTargetService(path.substring(path.lastIndexOf('/') + 1));
	}
}
