package oct.pst;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Reads the step blocks of a flow definition's text. The rules are those of
 * PstFlow.getFirstStepName(): blank lines and lines starting with '#' are skipped, a block opens
 * with a line starting "<step" (the rest of that line may hold an entry) and closes with "/>", and
 * each entry is "key = value;". Quotes in values are kept.
 */
public class PstUtil implements PstFlowConstant
{
	private static final Random random = new Random();

	/**
	 * Returns the key/value map of each step block, in text order.
	 */
	private static List getStepHashes(String flowXML)
	{
		List steps = new ArrayList();
		if (flowXML == null)
			return steps;
		BufferedReader bis = new BufferedReader(new StringReader(flowXML));
		HashMap stepHash = null;
		String line;
		try {
			while ((line = bis.readLine()) != null) {
				line = line.trim();
				if (line.length() <= 0 || line.charAt(0) == '#')
					continue;
				if (line.toLowerCase().startsWith(BEG_STEP_TAG)) {
					stepHash = new HashMap();
					steps.add(stepHash);
					line = line.substring(BEG_STEP_TAG.length()).trim();
				}
				if (stepHash == null)
					continue;
				boolean bEnd = line.endsWith(END_TAG);
				if (bEnd)
					line = line.substring(0, line.length() - END_TAG.length()).trim();
				int idx = line.indexOf('=');
				if (idx > 0) {
					String value = line.substring(idx + 1).trim();
					if (value.endsWith(";"))
						value = value.substring(0, value.length() - 1);
					stepHash.put(line.substring(0, idx).trim(), value);
				}
				if (bEnd)
					stepHash = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return steps;
	}

	/**
	 * Returns the key/value map of the step block named stepName, or null.
	 */
	public static HashMap getStepAttributeHashFromXML(String flowXML, String stepName)
	{
		List steps = getStepHashes(flowXML);
		for (int i = 0; i < steps.size(); i++) {
			HashMap stepHash = (HashMap)steps.get(i);
			if (stepName != null && stepName.equals(stepHash.get(STEP_NAME)))
				return stepHash;
		}
		return null;
	}

	/**
	 * Returns the value of key in the step's map, or null.
	 */
	public static String getStepAttribute(HashMap stepHash, String key)
	{
		if (stepHash == null)
			return null;
		return (String)stepHash.get(key);
	}

	/**
	 * Returns step id to step name for every step block.
	 */
	public static HashMap getStepIdHashFromXML(String flowXML)
	{
		HashMap idHash = new HashMap();
		List steps = getStepHashes(flowXML);
		for (int i = 0; i < steps.size(); i++) {
			HashMap stepHash = (HashMap)steps.get(i);
			idHash.put(stepHash.get(STEP_ID), stepHash.get(STEP_NAME));
		}
		return idHash;
	}

	/**
	 * Returns a random index in [0, size).
	 */
	public static int getRandomIndex(int size)
	{
		return random.nextInt(size);
	}
}
