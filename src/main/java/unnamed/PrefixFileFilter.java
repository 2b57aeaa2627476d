/*
 * File filter that accepts a file when its name begins with any of a fixed set of prefixes,
 * compared under a CaseSensitivity rule. Constructors take one prefix, an array or a list, and
 * reject null with IllegalArgumentException. Each stores its own array and turns a null rule into
 * SENSITIVE. Both accept methods then scan that array and stop at the first match.
 */
package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class PrefixFileFilter extends AbstractFileFilter
    implements Serializable
{

    @Override
    public boolean accept(File file)
    {
        // Tests only the last path element returned by getName, not the parent directories. An
        // empty prefix array returns false.
        String s = file.getName();
        String as1[] = prefixes;
        int i = as1.length;
        for(int j = 0; j < i; j++)
        {
            String prefix = as1[j];
            if(caseSensitivity.startsWith(s, prefix))
                return true;
        }

        return false;
    }

    @Override
    public boolean accept(File file, String s)
    {
        String as[] = prefixes;
        int i = as.length;
        for(int j = 0; j < i; j++)
        {
            String prefix = as[j];
            if(caseSensitivity.startsWith(s, prefix))
                return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        // Produces the base text followed by the prefixes in parentheses. For example, prefixes
        // log and tmp give "...(log,tmp)".
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if(prefixes != null)
        {
            for(int i = 0; i < prefixes.length; i++)
            {
                if(i > 0)
                    buffer.append(",");
                buffer.append(prefixes[i]);
            }

        }
        buffer.append(")");
        return buffer.toString();
    }

    public PrefixFileFilter(String prefix)
    {
        this(prefix, CaseSensitivity.SENSITIVE);
    }

    public PrefixFileFilter(String prefix, CaseSensitivity caseSensitivity)
    {
        if(prefix == null)
            throw new IllegalArgumentException("The prefix must not be null");
        prefixes = new String[] {
            prefix
        };
        this.caseSensitivity = caseSensitivity != null ? caseSensitivity : CaseSensitivity.SENSITIVE;
    }

    public PrefixFileFilter(String prefixes[])
    {
        this(prefixes, CaseSensitivity.SENSITIVE);
    }

    public PrefixFileFilter(String prefixes[], CaseSensitivity caseSensitivity)
    {
        if(prefixes == null)
        {
            throw new IllegalArgumentException("The array of prefixes must not be null");
        } else
        {
            this.prefixes = new String[prefixes.length];
            // Copying keeps later changes to the caller's array from altering the filter. Null
            // elements are not checked.
            System.arraycopy(prefixes, 0, this.prefixes, 0, prefixes.length);
            this.caseSensitivity = caseSensitivity != null ? caseSensitivity : CaseSensitivity.SENSITIVE;
            return;
        }
    }

    public PrefixFileFilter(List<String> prefixes)
    {
        this(prefixes, CaseSensitivity.SENSITIVE);
    }

    public PrefixFileFilter(List<String> prefixes, CaseSensitivity caseSensitivity)
    {
        if(prefixes == null)
        {
            throw new IllegalArgumentException("The list of prefixes must not be null");
        } else
        {
            // toArray yields a separate array, so the filter does not follow later changes to the
            // list.
            this.prefixes = (String[])prefixes.toArray(new String[prefixes.size()]);
            this.caseSensitivity = caseSensitivity != null ? caseSensitivity : CaseSensitivity.SENSITIVE;
            return;
        }
    }

    private static final long serialVersionUID = 8533897440809599867L;
    private final String prefixes[];
    private final CaseSensitivity caseSensitivity;
}
