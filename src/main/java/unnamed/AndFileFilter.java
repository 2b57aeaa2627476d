package unnamed;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * AND two or more filters together: a file is accepted only if every
 * filter accepts it. With no filters, nothing is accepted.
 */
public class AndFileFilter extends AbstractFileFilter implements MutableFilterList, Serializable
{

    /**
     * Serialization version
     */
    private static final long serialVersionUID = 7215974688563965257L;

    /**
     * The list of filters.
     */
    private final List<FileFilterRule> filters;

    /**
     * Constructs a new instance of <code>AndFileFilter</code>.
     */
    public AndFileFilter()
    {
        filters = new ArrayList<>();
    }


    /**
     * Constructs a new instance of <code>AndFileFilter</code>
     * with the specified list of filters.
     *
     * @param fileFilters a List of filters,
     *                    copied, null ignored
     */
    public AndFileFilter(final List<FileFilterRule> fileFilters)
    {
        if (fileFilters == null)
        {
            this.filters = new ArrayList<>();
        }
        else
        {
            // The list is copied, so later changes to the caller's list do not affect this filter.
            this.filters = new ArrayList<>(fileFilters);
        }
    }

    /**
     * Constructs a new instance of <code>AndFileFilter</code>
     * with the two specified filters.
     *
     * @param filter1 the first filter, not null
     * @param filter2 the second filter, not null
     * @throws IllegalArgumentException if either filter is null
     */
    public AndFileFilter(final FileFilterRule filter1, final FileFilterRule filter2)
    {
        // Only this constructor rejects nulls. addFilter and the list constructor store null
        // entries, and accept then calls them directly.
        if (filter1 == null || filter2 == null)
        {
            throw new IllegalArgumentException("The filters must not be null");
        }
        this.filters = new ArrayList<>(2);
        addFilter(filter1);
        addFilter(filter2);
    }

    /**
     * Adds the specified file filter to the list of file filters at the end of
     * the list.
     *
     * @param ioFileFilter the filter to be added
     */
    @Override
    public void addFilter(final FileFilterRule ioFileFilter)
    {
        filters.add(ioFileFilter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(final File file)
    {
        // An empty filter list accepts nothing; it is not treated as vacuously true.
        if (filters.isEmpty())
        {
            return false;
        }
        // The loop stops at the first rejecting filter, so the filters after it are not consulted.
        for (final FileFilterRule fileFilter : filters)
        {
            if (!fileFilter.accept(file))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean accept(final File file, final String name)
    {
        if (filters.isEmpty())
        {
            return false;
        }
        for (final FileFilterRule fileFilter : filters)
        {
            if (!fileFilter.accept(file, name))
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Removes the specified filter from the list of filters currently
     * held by this filter.
     *
     * @param ioFileFilter the filter to remove
     * @return {@code true} if the filter was found in the list, {@code false} otherwise
     */
    @Override
    public boolean removeFilter(final FileFilterRule ioFileFilter)
    {
        // List.remove(Object) removes only the first equal entry.
        return this.filters.remove(ioFileFilter);
    }

    /**
     * Sets the list of file filters, replacing any previously configured
     * filters on this filter.
     *
     * @param ioFileFilters the list of filters
     */
    @Override
    public void setFilters(final List<FileFilterRule> ioFileFilters)
    {
        // The current filters are cleared before the new ones are added. A null argument throws
        // after the list is already empty.
        this.filters.clear();
        this.filters.addAll(ioFileFilters);
    }

    /**
     * Returns the filters currently in this filter as a read-only list.
     *
     * @return The filters currently in this filter.
     */
    @Override
    public List<FileFilterRule> getFilters()
    {
        // This is a live read-only view, so it shows later additions and removals.
        return Collections.unmodifiableList(filters);
    }

    /**
     * Provide a String representation of this file filter.
     *
     * @return a String representation
     */
    @Override
    public String toString()
    {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(super.toString());
        buffer.append("(");
        if (filters != null)
        {
            for (int i = 0; i < filters.size(); i++)
            {
                if (i > 0)
                {
                    buffer.append(",");
                }
                final Object filter = filters.get(i);
                buffer.append(filter == null ? "null" : filter.toString());
            }
        }
        buffer.append(")");
        return buffer.toString();
    }
}
